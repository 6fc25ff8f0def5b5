package com.dravano.player;

public class MiragePlayerApp {
	public static int memoryCacheSize;
	
    /**
     * Must run before memoryCacheSize is read, otherwise it stays 0.
     */
    public static void init() {
    	memoryCacheSize = getMemoryCacheSize();
    }

    /**
     * Returns a quarter of the VM heap limit in bytes, e.g. 256 MB gives 67108864.
     */
    public static int getMemoryCacheSize(){
    	int memoryCacheSize;
    	
        // Get maximum available VM memory, exceeding this amount will throw an
        // OutOfMemory exception.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory());
        // Use 1/4th of the available memory for this memory cache.
        memoryCacheSize = (maxMemory / 4);
        return memoryCacheSize;

    }
   }
