// Part of the stand-in for the AVL antivirus engine (com.avl.engine).
package com.avl.engine;

/**
 * The outcome of an update check: for the engine and for the virus database, whether a new
 * version exists (1) or not (0), with its version and download size.
 */
public class AVLCheckUpdate {
    public int engineUpdate;
    public long engineSize;
    public String engineVersion;
    public int virusLibUpdate;
    public long virusLibSize;
    public String virusLibVersion;
}
