/*
 * Callback interface with one method receiving a result of type V.
 */
package com.zenlatix.amrbase.utility;

public interface IAsyncTaskListener<T, U, V> {
    void onPostExecute(V result);
}
