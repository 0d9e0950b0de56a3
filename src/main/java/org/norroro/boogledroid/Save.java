package org.norroro.boogledroid;

/**
 * Plain holder for the settings copied by Sauvegarde.save and Sauvegarde.retrieve.
 */
public class Save {

	public String version;
	public String name;
	public boolean son;
	public boolean animation;
	public boolean vibration;
	public boolean heyzap;
	public boolean voted;
	public int langue;
	public int grid;

}
