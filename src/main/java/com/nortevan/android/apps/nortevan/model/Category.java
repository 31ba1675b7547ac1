/*
 * Maps each of seven categories to a slug, a display string resource, a color and several
 * drawables, and turns slugs or full labels back into categories. Lookups by slug or full label go
 * through static hash maps filled in static initializers and fall back to OTHER when the key is
 * unknown, so the by-slug and by-label helpers always resolve to some category. Per-category
 * resources live partly in the constant bodies (color, slug, string) and partly in static maps
 * keyed by the enum, which the instance and static getters read. The list helpers use Guava
 * Lists.transform, which returns views computed on each access.
 */
package com.nortevan.android.apps.nortevan.model;

import android.content.Context;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.nortevan.android.apps.nortevan.R;

import java.util.List;
import java.util.Map;

/**
 * Declaration order defines values(), so get(int) and the list helpers depend on it; reordering
 * constants changes which category a position selects.
 */
public enum Category {
    /**
     * The slug each constant returns equals its key in sSlugs, and its string id equals its entry
     * in sNames, so getSlug and findBySlug round-trip; keep both places in step when editing a
     * constant.
     */
    RESTAURANT {
        public int getColor(Context context) {
            return super.getColor(context, R.color.category_color_restaurant);
        }

        public String getSlug() {
            return "rest";
        }

        public int getString() {
            return R.string.slug_rest;
        }
    },
    LEISURE {
        public int getColor(Context context) {
            return super.getColor(context, R.color.category_color_leisure);
        }

        public String getSlug() {
            return "leis";
        }

        public int getString() {
            return R.string.slug_leis;
        }
    },
    HEALTH {
        public int getColor(Context context) {
            return super.getColor(context, R.color.category_color_health);
        }

        public String getSlug() {
            return "health";
        }

        public int getString() {
            return R.string.slug_health;
        }
    },
    CONSUMIBLE {
        public int getColor(Context context) {
            return super.getColor(context, R.color.category_color_consumible);
        }

        public String getSlug() {
            return "consum";
        }

        public int getString() {
            return R.string.slug_consum;
        }
    },
    TRIP {
        public int getColor(Context context) {
            return super.getColor(context, R.color.category_color_trip);
        }

        public String getSlug() {
            return "trip";
        }

        public int getString() {
            return R.string.slug_trip;
        }
    },
    HOTEL {
        public int getColor(Context context) {
            return super.getColor(context, R.color.category_color_hotel);
        }

        public String getSlug() {
            return "hotel";
        }

        public int getString() {
            return R.string.slug_hotel;
        }
    },
    OTHER {
        public int getColor(Context context) {
            return super.getColor(context, R.color.category_color_other);
        }

        public String getSlug() {
            return "other";
        }

        public int getString() {
            return R.string.slug_other;
        }

    };

    /**
     * Full labels to categories; HashMap lookup is exact, so a label differing in case, spacing or
     * accents misses and ends up as OTHER.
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
     * Resource id maps keyed by category, filled in the static block below; every constant has an
     * entry in each, which the int-returning getters rely on when they unbox the value.
     */
    private static final Map<Category, Integer> sBackgroundDrawable = Maps.newHashMap();
    private static final Map<Category, Integer> sColors = Maps.newHashMap();
    private static final Map<Category, Integer> sMarkers = Maps.newHashMap();
    private static final Map<Category, Integer> sNames = Maps.newHashMap();
    private static final Map<Category, Integer> sFilterIcons = Maps.newHashMap();
    private static final Map<Category, Integer> sBigIconsColor = Maps.newHashMap();
    private static final Map<Category, Integer> sBigIconsGrey = Maps.newHashMap();

    /**
     * The category must be non-null: HashMap returns null for a null key here and unboxing that
     * null throws NullPointerException.
     */
    public static int getDrawable(Category cat) {
        return sBackgroundDrawable.get(cat);
    }

    /**
     * An unknown label resolves to OTHER, so the result is then R.drawable.bordered_other rather
     * than an error.
     */
    public static int getDrawableByCompleteName(String completeName) {
        return getDrawable(findByCompleteName(completeName));
    }


    static {
        sBackgroundDrawable.put(RESTAURANT, R.drawable.bordered_restaurant);
        sBackgroundDrawable.put(LEISURE, R.drawable.bordered_leisure);
        sBackgroundDrawable.put(HEALTH, R.drawable.bordered_health);
        sBackgroundDrawable.put(CONSUMIBLE, R.drawable.bordered_consumible);
        sBackgroundDrawable.put(TRIP, R.drawable.bordered_trip);
        sBackgroundDrawable.put(HOTEL, R.drawable.bordered_hotel);
        sBackgroundDrawable.put(OTHER, R.drawable.bordered_other);

        sColors.put(RESTAURANT, R.color.category_color_restaurant);
        sColors.put(LEISURE, R.color.category_color_leisure);
        sColors.put(HEALTH, R.color.category_color_health);
        sColors.put(CONSUMIBLE, R.color.category_color_consumible);
        sColors.put(TRIP, R.color.category_color_trip);
        sColors.put(HOTEL, R.color.category_color_hotel);
        sColors.put(OTHER, R.color.category_color_other);

        sMarkers.put(RESTAURANT, R.drawable.marker_rest);
        sMarkers.put(LEISURE, R.drawable.marker_leis);
        sMarkers.put(HEALTH, R.drawable.marker_health);
        sMarkers.put(CONSUMIBLE, R.drawable.marker_consum);
        sMarkers.put(TRIP, R.drawable.marker_trip);
        sMarkers.put(HOTEL, R.drawable.marker_hotel);
        sMarkers.put(OTHER, R.drawable.marker_other);

        sNames.put(RESTAURANT, R.string.slug_rest);
        sNames.put(LEISURE, R.string.slug_leis);
        sNames.put(HEALTH, R.string.slug_health);
        sNames.put(CONSUMIBLE, R.string.slug_consum);
        sNames.put(TRIP, R.string.slug_trip);
        sNames.put(HOTEL, R.string.slug_hotel);
        sNames.put(OTHER, R.string.slug_other);

        sFilterIcons.put(RESTAURANT, R.drawable.ic_filter_rest);
        sFilterIcons.put(LEISURE, R.drawable.ic_filter_leis);
        sFilterIcons.put(HEALTH, R.drawable.ic_filter_health);
        sFilterIcons.put(CONSUMIBLE, R.drawable.ic_filter_consum);
        sFilterIcons.put(TRIP, R.drawable.ic_filter_trip);
        sFilterIcons.put(HOTEL, R.drawable.ic_filter_hotel);
        sFilterIcons.put(OTHER, R.drawable.ic_filter_hotel);

        sBigIconsColor.put(RESTAURANT, R.drawable.ic_big_rest_color);
        sBigIconsColor.put(LEISURE, R.drawable.ic_big_leis_color);
        sBigIconsColor.put(HEALTH, R.drawable.ic_big_health_color);
        sBigIconsColor.put(CONSUMIBLE, R.drawable.ic_big_consum_color);
        sBigIconsColor.put(TRIP, R.drawable.ic_big_trip_color);
        sBigIconsColor.put(HOTEL, R.drawable.ic_big_hotel_color);
        sBigIconsColor.put(OTHER, R.drawable.ic_big_all_color);

        sBigIconsGrey.put(RESTAURANT, R.drawable.ic_big_rest_grey);
        sBigIconsGrey.put(LEISURE, R.drawable.ic_big_leis_grey);
        sBigIconsGrey.put(HEALTH, R.drawable.ic_big_health_grey);
        sBigIconsGrey.put(CONSUMIBLE, R.drawable.ic_big_consum_grey);
        sBigIconsGrey.put(TRIP, R.drawable.ic_big_trip_grey);
        sBigIconsGrey.put(HOTEL, R.drawable.ic_big_hotel_grey);
        sBigIconsGrey.put(OTHER, R.drawable.ic_big_all_color);
    }

    /**
     * For example "xyz" is not a known slug, findBySlug gives OTHER, and the method returns
     * R.drawable.bordered_other.
     */
    public static int getDrawableBySlug(String slug) {
        Category cat = findBySlug(slug);
        return getDrawable(cat);
    }

    /**
     * A null slug also misses the map and yields OTHER.
     */
    public static Category findBySlug(String slug) {
        Category cat = sSlugs.get(slug);
        return cat == null ? OTHER : cat;
    }

    /**
     * Indexes values() directly: 0 gives RESTAURANT and 6 gives OTHER; a negative or larger
     * position throws ArrayIndexOutOfBoundsException.
     */
    public static Category get(int position) {
        return Category.values()[position];
    }

    /**
     * Slugs come out in declaration order, "rest" first and "other" last; getSlug runs again each
     * time an element is read from the view.
     */
    public static List<String> getSlugs() {
        return Lists.transform(Lists.newArrayList(Category.values()), new Function<Category, String>() {
            @Override
            public String apply(Category cat) {
                return cat.getSlug();
            }
        });
    }

    /**
     * String resource ids in declaration order, the same ids that sNames holds.
     */
    public static List<Integer> getStrings() {
        return Lists.transform(Lists.newArrayList(Category.values()), new Function<Category, Integer>() {
            @Override
            public Integer apply(Category cat) {
                return cat.getString();
            }
        });
    }

    public abstract String getSlug();

    public abstract int getString();

    public static Category findByCompleteName(String completeName) {
        Category cat = sCompleteNames.get(completeName);
        return cat == null ? OTHER : cat;
    }

    /**
     * Returns the color resource id from sColors, not a resolved color value as the instance
     * getColor(Context) does.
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
     * Resolves a color resource id to its color value through the context's Resources; the
     * constants' getColor overrides call this.
     */
    protected int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    public static int getMarkerDrawable(String slug) {

        // Falls back to R.drawable.marker_other when no marker is mapped; findBySlug runs twice
        // for the lookup.
        return sMarkers.get(findBySlug(slug)) == null ? R.drawable.marker_other : sMarkers.get(findBySlug(slug));
    }

    /**
     * Falls back to OTHER's string when this category has no entry in sNames.
     */
    public String getName(Context context) {
        Integer id = sNames.get(this);
        return id == null ? context.getString(sNames.get(OTHER)) : context.getString(id);
    }

    /**
     * An unknown slug resolves to OTHER, so the result is OTHER's display string.
     */
    public static String slugToCompleteName(Context context, String slug) {
        Category cat = findBySlug(slug);
        return cat.getName(context);
    }

    public int getFilterIcon() {
        return sFilterIcons.get(this);
    }

    /**
     * Missing entries fall back to the colored all-categories icon.
     */
    public int getBigIconColor() {
        Integer res = sBigIconsColor.get(this);
        return res == null ? R.drawable.ic_big_all_color : res;
    }

    public int getBigIconGrey() {
        Integer res = sBigIconsGrey.get(this);
        return res == null ? R.drawable.ic_big_all_color : res;
    }

    public abstract int getColor(Context context);

    /**
     * The result is a view backed by the given list: later changes to that list show through, and
     * a null element throws when its slug is read.
     */
    public static List<String> categoryToSlugList(List<Category> category) {
        Function<Category, String> CATEGORY_TO_SLUG_LIST = new Function<Category, String>() {
            @Override
            public String apply(Category input) {
                return input.getSlug();
            }
        };
        return Lists.transform(category, CATEGORY_TO_SLUG_LIST);
    }

    /**
     * Copies the array into a list, then toArray materialises the slugs into a new array.
     */
    public static String[] categoryToSlugList(Category[] cat) {
        return categoryToSlugList(Lists.newArrayList(cat)).toArray(new String[0]);
    }

    /**
     * Unknown slugs become OTHER, so the result always has as many elements as the input.
     */
    public static List<Category> slugToCategoryList(List<String> slugs) {
        Function<String, Category> SLUG_TO_CATEGORY_LIST = new Function<String, Category>() {
            @Override
            public Category apply(String input) {
                return Category.findBySlug(input);
            }
        };
        return Lists.transform(slugs, SLUG_TO_CATEGORY_LIST);
    }

    public static Category[] slugToCategoryList(String[] slugs) {
        return slugToCategoryList(Lists.newArrayList(slugs)).toArray(new Category[0]);
    }
}
