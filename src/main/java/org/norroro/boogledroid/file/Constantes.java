package org.norroro.boogledroid.file;

public final class Constantes {


    /**
     * Indique s'il s'agit d'une version lite ou full
     *
     */
    public static final boolean LITE = true;

    /**
     * Valeur plus basse autorisée : 2
     */
    public static final int LOWER = 2;

    /**
     * Valeur plus élevée autorisée : 498
     */
    public static final int HIGHER = 498;

    /**
     * Nombre maximal de grilles en version lite
     */
    public static final int MAX_GRILLE_LITE = 60;

    public static final int MAX_GRILLE_FULL = 490;


    /**
     *                    Minuteur
     */
    public static final String CHRONO = "03:00";
    /**
     * Elapsed clock readings 30, 10 and 5 seconds before CHRONO's 03:00 end, all in the same mm:ss form.
     */
    public static final String CHRONO30 = "02:30";
    public static final String CHRONO10 = "02:50";
    public static final String CHRONO5 = "02:55";

    public static final int CHRONO_END = 2;
}
