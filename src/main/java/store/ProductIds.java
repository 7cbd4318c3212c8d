package store;

import com.belbera.sim.game.cash.R;

import java.util.Arrays;
import java.util.List;

import base.ContextProvider;

/**
 * The store's product ids: those that are bought once and kept (not consumed) are listed in the
 * non_consumables string array.
 */
public class ProductIds {

    public static List<String> getNonConsumables() {
        return Arrays.asList(ContextProvider.get().getResources().getStringArray(R.array.non_consumables));
    }
}
