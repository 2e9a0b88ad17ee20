package com.tencent.httpproxy.api;

/**
 * Video-info request of a proxy library, obtained through its static GetvinfoCGI() method.
 */
public interface IGetvinfoCGI {
}
