package support.menu;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemHelper {
    public static MenuItem setContentDescription(SupportMenuItem menuItem, CharSequence contentDescription) {
        menuItem = menuItem.setContentDescription(contentDescription);
        return menuItem;
    }

    public static MenuItem setTooltipText(SupportMenuItem menuItem, CharSequence tooltipText) {
        menuItem = menuItem.setTooltipText(tooltipText);
        return menuItem;
    }
}
