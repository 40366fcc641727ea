package com.brinono;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name string for the com.brinono C2D_MESSAGE permission.
         */
        public static final String C2D_MESSAGE = "com.brinono.permission.C2D_MESSAGE";
    }
}
