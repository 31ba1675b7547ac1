/*
 * Category names seven commerce categories and converts between a constant, its short slug and its
 * full display name. It also maps each one to Android color, string and drawable resource ids.
 * Each constant overrides getColor, getSlug and getString, while static maps hold the other
 * per-category resources and the reverse lookups from text. Lookups by slug or full name fall back
 * to OTHER when the text is unknown or null, so findBySlug, findByCompleteName and the methods
 * built on them always yield a category. The list helpers return lazy Guava views rather than
 * copies.
 */
package com.nortevan.android.commons.model;

import android.content.Context;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.nortevan.android.commons.R;
import com.sun.istack.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Models a specific category of a commerce, which will be used to filter around the application
 */
public enum Category {
    /**
     * Declaration order fixes the positions used by get(int), getSlugs and getStrings: RESTAURANT
     * is 0 and OTHER is 6.
     */
    RESTAURANT {

        @Override
        public int getColor(Context context) {
            // Returns the resolved color value through the shared helper, not the resource id that
            // findColorBySlug returns.
            return getColor(context, R.color.siv__category_color_restaurant);
        }

        @Override
        public String getSlug() {
            // Must equal this constant's key in sSlugs, because findBySlug reads that map and
            // never calls getSlug.
            return "rest";
        }

        @Override
        public int getString() {
            return R.string.siv__slug_rest;
        }
    },

    LEISURE {

        @Override
        public int getColor(Context context) {
            return getColor(context, R.color.siv__category_color_leisure);
        }

        @Override
        public String getSlug() {
            return "leis";
        }

        @Override
        public int getString() {
            return R.string.siv__slug_leis;
        }

    },

    HEALTH {

        @Override
        public int getColor(Context context) {
            return getColor(context, R.color.siv__category_color_health);
        }

        @Override
        public String getSlug() {
            return "health";
        }

        @Override
        public int getString() {
            return R.string.siv__slug_health;
        }

    },

    CONSUMIBLE {
        @Override
        public int getColor(Context context) {
            return getColor(context, R.color.siv__category_color_consumible);
        }

        @Override
        public String getSlug() {
            return "consum";
        }

        @Override
        public int getString() {
            return R.string.siv__slug_consum;
        }
    },

    TRIP {
        @Override
        public int getColor(Context context) {
            return getColor(context, R.color.siv__category_color_trip);
        }

        @Override
        public String getSlug() {
            return "trip";
        }

        @Override
        public int getString() {
            return R.string.siv__slug_trip;
        }
    },

    HOTEL {
        @Override
        public int getColor(Context context) {
            return getColor(context, R.color.siv__category_color_hotel);
        }

        @Override
        public String getSlug() {
            return "hotel";
        }

        @Override
        public int getString() {
            return R.string.siv__slug_hotel;
        }
    },

    OTHER {
        @Override
        public int getColor(Context context) {
            return getColor(context, R.color.siv__category_color_other);
        }

        @Override
        public String getSlug() {
            return "other";
        }

        @Override
        public int getString() {
            return R.string.siv__slug_other;
        }
    };

    public abstract int getColor(Context context);

    public abstract String getSlug();

    /**
     * Gives the same string resource id that sNames holds for this constant, which getName
     * resolves to text.
     */
    public abstract int getString();

    /**
     * Static fields of an enum are initialized after all constants exist, so the static blocks
     * below can store the constants. Keys here are full display names matched exactly and
     * case-sensitively.
     */
    private static final Map<String, Category> sCompleteNames = Maps.newHashMap();

    static {
        sCompleteNames.put("Restaurantes y bares", RESTAURANT);
        sCompleteNames.put("Ocio y actividades", LEISURE);
        sCompleteNames.put("Belleza, salud y deportes", HEALTH);
        sCompleteNames.put("Articulos y consumibles", CONSUMIBLE);
        sCompleteNames.put("Viajes", TRIP);
        sCompleteNames.put("Hoteles y alojamientos", HOTEL);
        sCompleteNames.put("Otros", OTHER);
    }

    /**
     * Reverse of getSlug; a new constant needs an entry here, or findBySlug maps its slug to
     * OTHER.
     */
    private static final Map<String, Category> sSlugs = Maps.newHashMap();

    static {
        sSlugs.put("rest", RESTAURANT);
        sSlugs.put("leis", LEISURE);
        sSlugs.put("health", HEALTH);
        sSlugs.put("consum", CONSUMIBLE);
        sSlugs.put("trip", TRIP);
        sSlugs.put("hotel", HOTEL);
        sSlugs.put("other", OTHER);
    }

    /**
     * Every map keyed by Category has an entry for all seven constants, so the int getters that
     * unbox a lookup have a value for any non-null category.
     */
    private static final Map<Category, Integer> sBackgroundDrawable = Maps.newHashMap();

    static {
        sBackgroundDrawable.put(RESTAURANT, R.drawable.siv__bordered_restaurant);
        sBackgroundDrawable.put(LEISURE, R.drawable.siv__bordered_leisure);
        sBackgroundDrawable.put(HEALTH, R.drawable.siv__bordered_health);
        sBackgroundDrawable.put(CONSUMIBLE, R.drawable.siv__bordered_consumible);
        sBackgroundDrawable.put(TRIP, R.drawable.siv__bordered_trip);
        sBackgroundDrawable.put(HOTEL, R.drawable.siv__bordered_hotel);
        sBackgroundDrawable.put(OTHER, R.drawable.siv__bordered_other);
    }

    private static final Map<Category, Integer> sColors = Maps.newHashMap();

    static {
        sColors.put(RESTAURANT, R.color.siv__category_color_restaurant);
        sColors.put(LEISURE, R.color.siv__category_color_leisure);
        sColors.put(HEALTH, R.color.siv__category_color_health);
        sColors.put(CONSUMIBLE, R.color.siv__category_color_consumible);
        sColors.put(TRIP, R.color.siv__category_color_trip);
        sColors.put(HOTEL, R.color.siv__category_color_hotel);
        sColors.put(OTHER, R.color.siv__category_color_other);
    }

    private static final Map<Category, Integer> sMarkers = Maps.newHashMap();

    static {
        sMarkers.put(RESTAURANT, R.drawable.siv__marker_rest);
        sMarkers.put(LEISURE, R.drawable.siv__marker_leis);
        sMarkers.put(HEALTH, R.drawable.siv__marker_health);
        sMarkers.put(CONSUMIBLE, R.drawable.siv__marker_consum);
        sMarkers.put(TRIP, R.drawable.siv__marker_trip);
        sMarkers.put(HOTEL, R.drawable.siv__marker_hotel);
        sMarkers.put(OTHER, R.drawable.siv__marker_other);
    }
    private static final Map<Category, Integer> sNames = Maps.newHashMap();

    static {
        sNames.put(RESTAURANT, R.string.siv__slug_rest);
        sNames.put(LEISURE, R.string.siv__slug_leis);
        sNames.put(HEALTH, R.string.siv__slug_health);
        sNames.put(CONSUMIBLE, R.string.siv__slug_consum);
        sNames.put(TRIP, R.string.siv__slug_trip);
        sNames.put(HOTEL, R.string.siv__slug_hotel);
        sNames.put(OTHER, R.string.siv__slug_other);
    }

    private static final Map<Category, Integer> sFilterIcons = Maps.newHashMap();
    static {
        sFilterIcons.put(RESTAURANT, R.drawable.siv__ic_filter_rest);
        sFilterIcons.put(LEISURE, R.drawable.siv__ic_filter_leis);
        sFilterIcons.put(HEALTH, R.drawable.siv__ic_filter_health);
        sFilterIcons.put(CONSUMIBLE, R.drawable.siv__ic_filter_consum);
        sFilterIcons.put(TRIP, R.drawable.siv__ic_filter_trip);
        sFilterIcons.put(HOTEL, R.drawable.siv__ic_filter_hotel);
        sFilterIcons.put(OTHER, R.drawable.siv__ic_filter_hotel);
    }

    private static final Map<Category, Integer> sBigIconsColor = Maps.newHashMap();
    static {
        sBigIconsColor.put(RESTAURANT, R.drawable.siv__ic_big_rest_color);
        sBigIconsColor.put(LEISURE, R.drawable.siv__ic_big_leis_color);
        sBigIconsColor.put(HEALTH, R.drawable.siv__ic_big_health_color);
        sBigIconsColor.put(CONSUMIBLE, R.drawable.siv__ic_big_consum_color);
        sBigIconsColor.put(TRIP, R.drawable.siv__ic_big_trip_color);
        sBigIconsColor.put(HOTEL, R.drawable.siv__ic_big_hotel_color);
        sBigIconsColor.put(OTHER, R.drawable.siv__ic_big_all_color);
    }
    private static final Map<Category, Integer> sBigIconsGrey = Maps.newHashMap();
    static {
        sBigIconsGrey.put(RESTAURANT, R.drawable.siv__ic_big_rest_grey);
        sBigIconsGrey.put(LEISURE, R.drawable.siv__ic_big_leis_grey);
        sBigIconsGrey.put(HEALTH, R.drawable.siv__ic_big_health_grey);
        sBigIconsGrey.put(CONSUMIBLE, R.drawable.siv__ic_big_consum_grey);
        sBigIconsGrey.put(TRIP, R.drawable.siv__ic_big_trip_grey);
        sBigIconsGrey.put(HOTEL, R.drawable.siv__ic_big_hotel_grey);
        sBigIconsGrey.put(OTHER, R.drawable.siv__ic_big_all_color);
    }

    /**
     * Unboxes the map value; a null category finds no entry and unboxing it throws
     * NullPointerException, so callers must pass a real constant.
     */
    public static int getDrawable(Category cat) {
        return sBackgroundDrawable.get(cat);
    }

    /**
     * Unknown names resolve to OTHER first, so an unmatched name returns OTHER's bordered drawable
     * id.
     */
    public static int getDrawableByCompleteName(String completeName) {
        return getDrawable(findByCompleteName(completeName));
    }

    public static int getDrawableBySlug(String slug) {
        Category cat = findBySlug(slug);
        return getDrawable(cat);
    }

    /**
     * HashMap allows null keys, so a null slug also finds nothing and returns OTHER; "rest" gives
     * RESTAURANT and "xyz" gives OTHER.
     */
    public static Category findBySlug(String slug) {
        Category cat = sSlugs.get(slug);
        if (cat == null) {
            cat = OTHER;
        }
        return cat;
    }

    /**
     * Indexes the declaration order, so position 2 gives HEALTH; a position outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Category get(int position) {
        return values()[position];
    }


    /**
     * Copies values() into a new list and wraps it in a lazy view, so getSlug runs on each read
     * and index i holds the slug of get(i).
     */
    public static List<String> getSlugs() {
        return Lists.transform(
                Lists.newArrayList(values()),

                new Function<Category, String>() {
                    @Override
                    public String apply(Category cat) {
                        return cat.getSlug();
                    }
                });
    }

    /**
     * Same lazy view as getSlugs, but over string resource ids, index-aligned with values().
     */
    public static List<Integer> getStrings() {
        return Lists.transform(
                Lists.newArrayList(values()),

                new Function<Category, Integer>() {
                    @Override
                    public Integer apply(Category cat) {
                        return cat.getString();
                    }
                });
    }

    /**
     * Exact match against the sCompleteNames keys; any other text or null yields OTHER.
     */
    public static Category findByCompleteName(String completeName) {
        Category cat = sCompleteNames.get(completeName);
        if (cat == null) {
            cat = OTHER;
        }
        return cat;
    }

    /**
     * Returns the color resource id, not a resolved color; resolving needs a Context, as the
     * getColor(Context) overrides do.
     */
    public static int findColorByCompleteName(String completeName) {
        Category cat = findByCompleteName(completeName);
        return sColors.get(cat);
    }

    public static int findColorBySlug(String slug) {
        Category cat = findBySlug(slug);
        return sColors.get(cat);
    }


    /**
     * Shared by every constant's getColor override; Resources.getColor(int) throws
     * Resources.NotFoundException if the id does not exist.
     */
    protected int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }


    /**
     * Resolves the slug twice through findBySlug, once to test for a missing marker and once to
     * read it. Unknown slugs already become OTHER, which has an entry, so the siv__marker_other
     * fallback only matters for a category absent from sMarkers.
     */
    public static int getMarkerDrawable(String slug) {
        return sMarkers.get(findBySlug(slug)) == null ? R.drawable.siv__marker_other : sMarkers.get(findBySlug(slug));
    }

    /**
     * Resolves this constant's string resource through the context; the fallback to OTHER's string
     * applies only to a constant without an sNames entry.
     */
    public String getName(Context context) {
        Integer id = sNames.get(this);
        return id == null ? context.getString(sNames.get(OTHER)) : context.getString(id);
    }

    /**
     * Reads sSlugs directly instead of calling findBySlug, so there is no OTHER fallback and the
     * slug must be one of the seven keys. The result is the localized text from getName, not a key
     * of sCompleteNames.
     */
    public static String slugToCompleteName(Context context, String slug) {
        Category cat = sSlugs.get(slug);
        return cat.getName(context);
    }

    /**
     * Unboxes directly with no fallback, unlike getBigIconColor and getBigIconGrey.
     */
    public int getFilterIcon() {
        return sFilterIcons.get(this);
    }

    /**
     * Falls back to siv__ic_big_all_color when this constant has no entry; getBigIconGrey uses the
     * same fallback.
     */
    public int getBigIconColor() {
        Integer res = sBigIconsColor.get(this);
        return res == null ? R.drawable.siv__ic_big_all_color : res;
    }
    public int getBigIconGrey() {
        Integer res = sBigIconsGrey.get(this);
        return res == null ? R.drawable.siv__ic_big_all_color : res;
    }


    /**
     * Returns a lazy view over the given list, so later changes to that list show in the result
     * and each read calls getSlug; a null element throws NullPointerException when read.
     */
    public static List<String> categoryToSlugList(List<Category> category) {
        Function<Category, String> CATEGORY_TO_SLUG_LIST =
                new Function<Category, String>() {
                    @Override
                    public String apply(@Nullable Category input) {
                        return input.getSlug();
                    }
                };

        return Lists.transform(category, CATEGORY_TO_SLUG_LIST);
    }

    /**
     * toArray materializes the lazy view, so the returned array is a snapshot; [TRIP, HOTEL]
     * becomes ["trip", "hotel"].
     */
    public static String[] categoryToSlugList(Category[] cat) {
        return categoryToSlugList(Lists.newArrayList(cat)).toArray(new String[0]);
    }

    /**
     * Lazy view over the given slugs; each read goes through findBySlug, so unknown or null slugs
     * read as OTHER, and ["rest", "nope"] reads as [RESTAURANT, OTHER].
     */
    public static List<Category> slugToCategoryList(List<String> slugs) {
        Function<String, Category> SLUG_TO_CATEGORY_LIST =
                new Function<String, Category>() {
                    @Override
                    public Category apply(@Nullable String input) {
                        return Category.findBySlug(input);
                    }
                };

        return Lists.transform(slugs, SLUG_TO_CATEGORY_LIST);
    }

    /**
     * Copies the array into a list and then into a new Category array, giving a snapshot of the
     * same mapping.
     */
    public static Category[] slugToCategoryList(String[] slugs) {
        return slugToCategoryList(Lists.newArrayList(slugs)).toArray(new Category[0]);
    }


}
