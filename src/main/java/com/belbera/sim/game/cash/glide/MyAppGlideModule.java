package com.belbera.sim.game.cash.glide;

import glidebase.BaseGlideModule;

/**
 * Inherits all behaviour from BaseGlideModule and adds nothing.
 */
public final class MyAppGlideModule extends BaseGlideModule {}
