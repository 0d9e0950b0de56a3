/*
 * Builds a new Grille from puzzle 0 in the stored language, copying the grid and both solution
 * collections but leaving maxGrille at 0.
 */
package org.norroro.boogledroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.TreeSet;

import org.norroro.boogledroid.file.IndexIsTooBigException;
import org.norroro.boogledroid.file.Tuple2;
import org.norroro.boogledroid.file.UnPacker;

public class NewGrille {

	Tuple2 <char[][], TreeSet<String>, Integer, ArrayList<String>> tuple;
	private Grille grille;
	
	public Grille createGrille(Context context)
	{
			grille = new Grille();
			try {
				// Each call replaces both the tuple field and the Grille field, so an earlier
				// result is no longer referenced here.
				tuple = UnPacker.unpack(context, 0, Sauvegarde.getInstance(context).getInt("langue2",1));
			} catch (IndexIsTooBigException e) {
				e.printStackTrace();
			}
			grille.grille = tuple.fst;
			grille.solutions = tuple.snd;
			grille.solutionsList = tuple.qrd;
		
			return grille;
			
		}

}
