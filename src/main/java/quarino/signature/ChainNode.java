/*
 * One link of a bucket chain, holding a string and the next link.
 */
package quarino.signature;

class ChainNode
{
    String value;
    ChainNode next;
    ChainNode(String str){
        this.value=str;
    }
 }
