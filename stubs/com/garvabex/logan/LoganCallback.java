/* Replacement for the maker's log SDK (see HtLogan): the upload result. */
package com.garvabex.logan;

public interface LoganCallback {
    void success();

    void progress(int progress);

    void failed(String errMsg);
}
