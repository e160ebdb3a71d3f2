/*
 * Receives upload progress as a percentage plus attempt and total counts.
 */
package com.telnovo.partnersminiscreentester.utilities;

public interface ProgressListener {
    void onProgress(int progress, int attemptCount, int totalCount);
}
