// Stand-in for ByteDance's downloader (com.ss.android.socialbase.downloader): the failure that a
// retry cannot mend, kept under the obfuscated name (d.f) the first-commit code throws.
package com.ss.android.socialbase.downloader.d;

/**
 * A download failure not worth retrying, such as a body whose length is wrong.
 */
public class f extends a {
    public f(int errorCode, String message) {
        super(errorCode, message);
    }
}
