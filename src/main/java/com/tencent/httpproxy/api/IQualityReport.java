package com.tencent.httpproxy.api;

/**
 * Quality report of one play, produced by a proxy library.
 */
public interface IQualityReport {
}
