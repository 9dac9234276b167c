/*
 * Fixed-size hash set of strings that chains collisions through ChainNode links; it only supports
 * adding and membership checks.
 */
package quarino.signature;

class StringHashSet
{
    private int size;
    private ChainNode[] buckets;

    StringHashSet(int size){
        this.size = size;
        this.buckets = new ChainNode[this.size];
    }

    /**
     * Appends to the end of the bucket's chain without checking for duplicates, so the same string
     * can be stored more than once; contains still finds it.
     */
    void add(String signatureValue){
        int index = hash(signatureValue);

        if (buckets[index] == null)
            buckets[index] = new ChainNode(signatureValue);

        else {
            ChainNode head = buckets[index];
            while (head.next!=null)
                head = head.next;
            head.next = new ChainNode(signatureValue);
        }
    }

    boolean contains(String signature){
        ChainNode current = buckets[hash(signature)];
        while (current != null){

            if (current.value.equals(signature))
                return true;
            current = current.next;
        }
        return false;
    }

    /**
     * Since + binds before &, each step masks with the current char, so the value is never
     * negative and the modulo always gives an index within the array. An empty string gives 0, and
     * a size of zero makes % throw ArithmeticException.
     */
    private int hash(String signatureValue){

        char[] chars = signatureValue.toCharArray();
        int hash = 0;

        for (int i=0, len=chars.length; i<len; i++)
            hash = 31*hash + 0xFFFF & chars[i];

        return hash % this.size;
    }
}
