/*
 * Parses one colon-separated definition line into an MD5 digest, a byte size and a name, and
 * orders definitions by size, largest first.
 */
package quarino.signature;

import android.util.Log;

import java.util.Locale;

final class VirusDefinition implements Comparable
{
    private static final String TAG = VirusDefinition.class.getSimpleName();
    public String name;
    public byte[] md5;
    public int size;

    VirusDefinition(String simpleSignature){

        String split[] = simpleSignature.split(":");

        // A line without exactly three fields is only logged, leaving md5 and name null and size
        // 0; a non-numeric size throws NumberFormatException.
        if (split.length == 3){

            this.md5 = hexToBytes(split[0]);
            this.size = Integer.valueOf(split[1]);
            this.name = split[2].replace("SecuriteInfo.com.", "");
        }
        else Log.e(TAG, "Irregular virus definition line");
    }

    /**
     * Java's remainder takes the dividend's sign, and only -1 is reset to 0; for example, 10 with
     * mod 4 gives 2, and a mod of 0 throws.
     */
    int moduloSize(int mod){
        int smod = size % mod;
        if (smod == -1)
            smod = 0;
        return smod;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "Name = %s;\nMD5 = %s;\nSize = %d\n",
                        name, bytesToHex(md5), size);
    }

    @Override
    public int compareTo(Object object) {
        VirusDefinition other = (VirusDefinition) object;

        // The order is reversed, so the larger size sorts first.
        if(this.size > other.size)
            return -1;
        else if(this.size < other.size)
            return 1;
        return 0;
    }

    private byte[] hexToBytes(String string){

        byte[] bytes = new byte[string.length()/2];
        try {
            // Each pair of hex digits becomes one byte, so "1f" gives 31. An odd length throws on
            // the last digit, and that exception is printed and the bytes filled so far are
            // returned.
            for(int i = 0, j = 0; i<string.length(); i++, j++)
                bytes[j] = (byte)((Character.digit(string.charAt(i), 16)<<4) + Character.digit(string.charAt(++i), 16));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            return bytes;
        }
    }

    /**
     * Null gives "0"; otherwise each byte becomes two lowercase digits, so -1 gives "ff".
     */
    static String bytesToHex(byte[] bytes){
        if (bytes == null)
            return "0";
        StringBuilder ret = new StringBuilder(bytes.length* 2);
        for (byte item : bytes)
            ret.append(String.format("%02x", item));

        return ret.toString();
    }
}
