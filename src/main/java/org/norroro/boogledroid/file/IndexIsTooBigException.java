package org.norroro.boogledroid.file;

/**
 * Thrown by UnPacker.unpack when the index is not below the file's grid count.
 */
public class IndexIsTooBigException extends Exception{

    private static final long serialVersionUID = -9113430175752313811L;

}
