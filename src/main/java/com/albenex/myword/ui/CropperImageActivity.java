package com.albenex.myword.ui;

public class CropperImageActivity {
    /** Whether the online engine was chosen for recognition. */
    public static boolean is_bd;
}
