package com.tencent.httpproxy.api;

/**
 * Time-cost report of one play, produced by a proxy library.
 */
public interface ITimecostReport {
}
