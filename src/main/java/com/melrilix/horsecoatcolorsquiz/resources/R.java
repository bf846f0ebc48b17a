package com.melrilix.horsecoatcolorsquiz.resources;

/**
 * Wrapper class for the com.melrilix.horsecoatcolorsquiz project.
 */
public final class R {
    private R(){}
    public static final class string {
        private string(){}
        public static final int horsecoatcolorsquiz_app_name = com.melrilix.horsecoatcolorsquiz.R.string.unity_app_name;
    }
}
