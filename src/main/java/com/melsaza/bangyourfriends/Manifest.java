package com.melsaza.bangyourfriends;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public final static class permission {
        /**
         * Permission name built from the app package plus ".permission.C2D_MESSAGE", as GCM
         * messaging expects.
         */
        public final static String C2D_MESSAGE = "com.melsaza.bangyourfriends.permission.C2D_MESSAGE";
    }
}
