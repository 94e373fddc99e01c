package com.garnolin.android.data.daos;

import androidx.room.Dao;

/**
 * Room access to the rows of ml_data, the images queued for tagging. The mediators reach the tables through SQL of
 * their own, so no query is declared here yet.
 */
@Dao
public interface MLImageDAO {
}
