package app.ui.category;

import com.torrebex.ringtone.entity.ringtone.CategoryInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class CategoryListTokenAlt extends TypeToken<List<? extends CategoryInfo>> {
}
