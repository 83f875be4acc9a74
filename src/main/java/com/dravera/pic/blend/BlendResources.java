/*
 * Holds fixed item tables as public static arrays: 45 hex color strings, and resource-id arrays
 * for 23 filters, 21 textures, 4 gradients and thumbnail sets for the textures and gradients.
 */
package com.dravera.pic.blend;

public class BlendResources {

    /**
     * Each entry is a #RRGGBB string, the form Color.parseColor accepts, as ColorAdapter needs;
     * the array is not final, so any code can replace it or change entries and every later reader
     * sees that.
     */
    public static String COLORS[] = new String[]{"#FFFFFF", "#1f1a17", "#5f2f5b", "#8e0855", "#894719", "#464c1c",
            "#4f5baa","#005f57","#7658c2", "#f6b118",  "#669342",  "#00888d",  "#f46bb6",  "#e1583a", "#00607e", "#6f6d6e",
            "#c31f3f",  "#ef7f0b",  "#aab80b",   "#00607e",  "#004777",  "#260e03",	 "#ff5f15",  "#7e553a",	"#b9b299",
            "#363a74",	"#762123",	"#ff2b57",	"#00264c",	"#0e6cb7",	"#80a3b7",	"#00483a",	"#008d99",	"#72afb6",
            "#619081",	"#00af9f",	"#5c8726",	"#916d00",	"#ffc423",	"#9a5107",	"#f78528",	"#e9a712",	"#5a2048",
            "#ce4553",	"#e60a0a"
    };

    /**
     * Resource ids for 23 filters, valid indexes 0 to 22; the R ids are generated constants.
     */
    public static int[] FILTERS = new int[]{R.mipmap.filter1, R.mipmap.filter2, R.mipmap.filter3, R.mipmap.filter4,
            R.mipmap.filter5, R.mipmap.filter6,R.mipmap.filter7, R.mipmap.filter8, R.mipmap.filter9, R.mipmap.filter10,
            R.mipmap.filter11, R.mipmap.filter12, R.mipmap.filter13, R.mipmap.filter14, R.mipmap.filter15, R.mipmap.filter16,
            R.mipmap.filter17, R.mipmap.filter18, R.mipmap.filter19, R.mipmap.filter20, R.mipmap.filter21, R.mipmap.filter22,
            R.mipmap.filter23
    };

    /**
     * TEXTURES and THUMB_TEXTURES both hold 21 ids numbered 1 to 21 in the same order, so one
     * index selects the entries with the same number in both.
     */
    public static int[] TEXTURES = new int[]{R.drawable.texture1, R.drawable.texture2, R.drawable.texture3, R.drawable.texture4,
            R.drawable.texture5, R.drawable.texture6,R.drawable.texture7, R.drawable.texture8, R.drawable.texture9, R.drawable.texture10,
            R.drawable.texture11, R.drawable.texture12, R.drawable.texture13, R.drawable.texture14, R.drawable.texture15, R.drawable.texture16,
            R.drawable.texture17, R.drawable.texture18, R.drawable.texture19, R.drawable.texture20, R.drawable.texture21
    };

    public static int[] THUMB_TEXTURES = new int[]{R.mipmap.thumb_texture1, R.mipmap.thumb_texture2, R.mipmap.thumb_texture3,
            R.mipmap.thumb_texture4, R.mipmap.thumb_texture5, R.mipmap.thumb_texture6, R.mipmap.thumb_texture7,
            R.mipmap.thumb_texture8, R.mipmap.thumb_texture9, R.mipmap.thumb_texture10, R.mipmap.thumb_texture11,
            R.mipmap.thumb_texture12, R.mipmap.thumb_texture13, R.mipmap.thumb_texture14, R.mipmap.thumb_texture15,
            R.mipmap.thumb_texture16, R.mipmap.thumb_texture17, R.mipmap.thumb_texture18, R.mipmap.thumb_texture19,
            R.mipmap.thumb_texture20, R.mipmap.thumb_texture21
    };

    /**
     * GRADIENTS and THUMB_GRADIENTS likewise pair up by index, 4 entries each, so a valid index
     * runs from 0 to 3.
     */
    public static int[] GRADIENTS = new int[]{R.mipmap.gradient1, R.mipmap.gradient2, R.mipmap.gradient3, R.mipmap.gradient4};

    public static int[] THUMB_GRADIENTS = new int[]{R.mipmap.thumb_gradient1, R.mipmap.thumb_gradient2, R.mipmap.thumb_gradient3, R.mipmap.thumb_gradient4};
}
