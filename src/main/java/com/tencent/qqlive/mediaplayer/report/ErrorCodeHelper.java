package com.tencent.qqlive.mediaplayer.report;

import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;

/**
 * The CGI error codes by kind of failure, under the name the episode and recommendation parsers use.
 */
public class ErrorCodeHelper extends ErrorCodeUtil {
}
