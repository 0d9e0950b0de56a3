/*
 * Holds four values of independent types in public fields that the constructor sets and callers
 * may read or reassign directly; toString wraps each value in its own named tag.
 */
package org.norroro.boogledroid.file;

public class Tuple2<S, T, U, V> {
    public S fst;
    public T snd;
    public U thr;
    public V qrd;

    public Tuple2(S _first, T _second, U _third, V _fourth) {
        fst = _first;
        snd = _second;
        thr = _third;
        qrd = _fourth;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "<First>\n" + fst + "\n</First>\n";
        ret += "<Second>\n" + snd + "\n</Second>\n";
        ret += "<Third>\n" + thr + "\n</Third>\n";
        ret += "<Fourth>" + qrd + "\n</Fourth>";
        return ret;
    }
}
