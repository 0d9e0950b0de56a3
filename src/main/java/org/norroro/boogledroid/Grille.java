/*
 * Holds a letter grid (blank 4 by 4 until loaded) and its solution words. createGrille fills every
 * field from the tuple UnPacker returns for a puzzle number and the language stored under
 * "langue2" (default 1), and returns the grid.
 */
package org.norroro.boogledroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.TreeSet;

import org.norroro.boogledroid.file.IndexIsTooBigException;
import org.norroro.boogledroid.file.Tuple2;
import org.norroro.boogledroid.file.UnPacker;

public class Grille{
	public static int MAX_LINE = 4;
	public static int MAX_COL = 4;
	public char[][] grille = new char[MAX_LINE][MAX_COL];
	Tuple2 <char[][], TreeSet<String>, Integer, ArrayList<String>> tuple;
	public TreeSet<String> solutions;
	public ArrayList<String> solutionsList;
	public int maxGrille;
	
	public char[][] createGrille(Context context, int numero)
	{
			try {
				tuple = UnPacker.unpack(context, numero, Sauvegarde.getInstance(context).getInt("langue2",1));
			} catch (IndexIsTooBigException e) {
				// An out-of-range number becomes an unchecked exception, so callers need not catch
				// IndexIsTooBigException.
				throw new IllegalArgumentException("no puzzle " + numero, e);
			}
			grille = tuple.fst;
			solutions = tuple.snd;
			solutionsList = tuple.qrd;
			maxGrille = tuple.thr;
			
			return grille;
		}
}
