package com.sydevia.xinterface;

/**
 * Listener type a list adapter accepts for clicks on a row's inner views. The download list
 * adapter keeps one but reports its clicks through XMOnClickListener, so this type declares no
 * callback of its own.
 */
public interface XMOnViewClickListener {
}
