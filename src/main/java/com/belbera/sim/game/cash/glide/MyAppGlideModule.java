package com.belbera.sim.game.cash.glide;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Inherits all behaviour from AppGlideModule and adds nothing.
 */
public final class MyAppGlideModule extends AppGlideModule {}
