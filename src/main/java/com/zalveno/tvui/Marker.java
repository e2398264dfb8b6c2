package com.zalveno.tvui;

/**
 * 标记接口
 */
public interface Marker
{
}
