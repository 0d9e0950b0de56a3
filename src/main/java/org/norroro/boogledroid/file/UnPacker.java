/*
 * Loads one grid and its word list from a plain-text asset picked by language. The asset's first
 * line is the grid count and its second line the side length shared by all grids. Blocks follow,
 * separated by "####": each block has side-length rows of space-separated letters, then one word
 * per line. The result tuple is (grid, sorted word set, grid count, words in file order). The
 * method returns null on any failure except an out-of-range index.
 */
package org.norroro.boogledroid.file;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeSet;

public class UnPacker {

    public static Tuple2<char[][], TreeSet<String>, Integer, ArrayList<String>> unpack(Context context, int _idx, int lang)
            throws IndexIsTooBigException {
        String packedFileName = null;
        InputStream myInputStream = null;
        // Codes 0 to 4 select French, English, German, Italian and Spanish; any other value falls
        // back to English.
        switch (lang) {
            case 0:
                packedFileName = "boggle_fr.txt";
                break;
            case 1:
                packedFileName = "boggle_en.txt";
                break;
            case 2:
                packedFileName = "boggle_de.txt";
                break;
            case 3:
                packedFileName = "boggle_it.txt";
                break;
            case 4:
                packedFileName = "boggle_sp.txt";
                break;
            default:
                packedFileName = "boggle_en.txt";
                break;
        }
        try {
            myInputStream = context.getAssets().open(packedFileName);
            final InputStreamReader ipsr = new InputStreamReader(myInputStream);
            final BufferedReader br = new BufferedReader(ipsr);
            String line;
            line = br.readLine();
            final int nbrset = Integer.valueOf(line);
            // Throws when _idx is past the last grid, the grids being numbered from 0.
            if (nbrset <= _idx) throw new IndexIsTooBigException();
            int len;
            line = br.readLine();
            len = Integer.valueOf(line);
            char grille[][] = new char[len][len];
            int j = 0;
            TreeSet<String> words = new TreeSet<String>();
            ArrayList<String> wordsTable = new ArrayList<String>();
            // With _idx 1, grid 0's lines are skipped, the first "####" brings _idx to 0 so grid 1
            // is read, and the next "####" makes it -1 so the following line ends the loop. A
            // negative _idx stops at the first non-separator line, leaving an all-'\0' grid and no
            // words.
            while ((line = br.readLine()) != null) {
                // "####" separates the successive grids of the file
                if (line.equals("####")) {
                    _idx--;
                    continue;
                } else if (_idx == 0) {
                    if (j < len) {
                        for (int i = 0; i < len; i++) {
                            // Only the first character of each token is kept. A row with fewer
                            // than len tokens throws, which leads to the null return.
                            grille[j][i] = line.split(" ")[i].charAt(0);
                        }
                        j++;
                    } else {
                        // The set sorts the words and drops duplicates, while the list keeps file
                        // order and duplicates.
                        words.add(line);// words
                        wordsTable.add(line);
                    }
                } else if (_idx < 0) {
                    break;
                }
            }
            myInputStream.close();
            return new Tuple2<char[][], TreeSet<String>, Integer, ArrayList<String>>(grille, words, nbrset, wordsTable);
        } catch (IndexIsTooBigException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            if (myInputStream != null) {
                try {
                    myInputStream.close();
                } catch (IOException ignore) {
                }
            }
            return null;
        }
    }
}
