/*
 * One hashed search entry with key, best move, date, depth, selectivity and bounds; date starts at
 * Byte.MIN_VALUE.
 */
package holy;

final class HashNode implements Constants{

    protected int lock;
    protected byte bestId;
    protected byte date;
    protected byte depth;
    protected byte selectivity;
    protected short upper, lower;

	HashNode(){
        lock =0; bestId=0; date=Byte.MIN_VALUE; depth=0; selectivity=0; upper=lower=0;
    }
     
}
