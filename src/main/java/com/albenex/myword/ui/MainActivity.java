package com.albenex.myword.ui;

public class MainActivity {
    /** What a screen showing one scan does with its history record. */
    public interface UpdataSacnHistory {
        boolean collectionHistory();

        boolean cancelCollection();

        boolean editHistory();

        boolean saveHistory();
    }
}
