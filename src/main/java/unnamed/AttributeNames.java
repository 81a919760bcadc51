/*
 * Holds lookup tables that turn numeric attribute codes into names, plus enums that name those
 * codes. Each names array is indexed directly by the code of its enum: attributeNames by
 * NavAttribute, descriptionNames by DimensionAttribute and shipTypeNames by ShipAttribute.
 * Positions that no constant uses hold null or an empty string. The two-dimensional tables run
 * parallel to those arrays, and at a few codes they point to a second array that names the
 * attribute's enumerated values. All fields are public, static and mutable, so a change made at
 * run time is seen by every reader.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AttributeNames {
    /**
     * Indexed by NavAttribute.code, so position 0 is catach and position 106 is catrsc. Its length
     * of 107 equals NavAttribute.last_inlenc_val.code, so that code is one past the last valid
     * index. Positions 1, 6, 13 to 49, 51, 53, 54, 72, 73 and 79 are null because no constant has
     * those codes, so a lookup by raw code can yield null. Inserting or removing an element shifts
     * every later name onto the wrong code.
     */
    public static String[] attributeNames = new String[]{
            "category of anchorage",
            null,
            "category of signal station, traffic",
            "category of signal station, warning",
            "Restriction",
            "Vertical datum",
            null,
            "category of ferry",
            "category of harbour facility",
            "Marks navigational - System of",
            "category of checkpoint",
            "category of lateral mark",
            "category of shoreline construction",
            null, // 13
            null, // 14
            null, // 15
            null, // 16
            null, // 17
            null, // 18
            null, // 19
            null, // 20
            null, // 21
            null, // 22
            null, // 23
            null, // 24
            null, // 25
            null, // 26
            null, // 27
            null, // 28
            null, // 29
            null, // 30
            null, // 31
            null, // 32
            null, // 33
            null, // 34
            null, // 35
            null, // 36
            null, // 37
            null, // 38
            null, // 39
            null, // 40
            null, // 41
            null, // 42
            null, // 43
            null, // 44
            null, // 45
            null, // 46
            null, // 47
            null, // 48
            null, // 49
            "additional mark",
            null,
            "category of notice mark",
            null,
            null,
            "class of dangerous cargo",
            "direction of impact",
            "distance from notice mark, first",
            "distance from notice mark, second",
            "distance of impact, upstream",
            "distance of impact, downstream",
            "Elevation 1 of surface (m)",
            "Elevation 2 of surface (m)",
            "Function of notice mark",
            "waterway distance",
            "bunker vessel, availability",
            "category of berth",
            "category of bunker station",
            "category of CEMT class",
            "category of communication",
            "category of harbour area",
            "category of refuse dump",
            null,
            null,
            "Horizontal clearance length",
            "Horizontal clearance width",
            "transshipping goods",
            "UN location code",
            "category of waterway gauge",
            null,
            "Value at relevant high water level",
            " Name of relevant high water leve",
            "Value at relevant low water level",
            "Name of relevant low water level",
            "Value at relevant mean water level",
            "Name of relevant mean water level",
            "Value at other locally relevant water level",
            "Name of other locally relevant water level",
            "Reference gravitational level",
            "Name of Sounding datum reference level",
            "Name of vertical river datum reference level",
            "category of vehicle transfer",
            "category of time and behaviour",
            "Time Schedule Reference",
            "Use of Ship",
            "current velocity at high water level",
            "current velocity at low water level",
            "current velocity at mean water level",
            "current velocity at other water level",
            "average passing time reference",
            "category of exceptional structure",
            "category of cable",
            "category of hulk",
            "Height/length units",
            "Water level effect",
            "bank of the waterway",
            "category of rescue station",

    };

    public static int sectionIndex = 6;

    /**
     * Names for the values of the waterway gauge category, indexed by value, with 0 as the "--"
     * placeholder. categoryTable places this array at code 78, which is catgag.
     */
    public static String[] waterLevelNames = {
            "--",
            "water level staff / pole",
            "recording water level gauge",
            "recording water level gauge with remote access",
            "recording water level gauge with external indicator",
            "recording water level gauge with remote access and remote indicator"
    };

    public static int waterLevelIndex = 7;

    /**
     * Names for the values of the height/length units attribute, indexed by value, with 0 as "--".
     * categoryTable places this array at code 103, which is hunits. Value 1 gives "metres" and
     * value 6 gives "nautical miles".
     */
    public static String[] unitNames = new String[]{
            "--", "metres", "feet", "kilometres", "hectometres", "statute miles", "nautical miles"
    };

    /**
     * Parallel to attributeNames: entry i holds the value names for NavAttribute code i, or null
     * when that attribute has no names here. Only codes 78 and 103 are filled. The array has 107
     * entries, 0 to 106, so it must grow with attributeNames if a code is added. Example: code 103
     * with value 2 resolves through categoryTable[103][2] to "feet".
     */
    public static String[][] categoryTable = {

            null, // 0
            null, // 1
            null, // 2
            null, // 3
            null, // 4
            null, // 5
            null, // 6
            null, // 7
            null, // 8
            null, // 9
            null, // 10
            null, // 11
            null, // 12
            null, // 13
            null, // 14
            null, // 15
            null, // 16
            null, // 17
            null, // 18
            null, // 19
            null, // 20
            null, // 21
            null, // 22
            null, // 23
            null, // 24
            null, // 25
            null, // 26
            null, // 27
            null, // 28
            null, // 29
            null, // 30
            null, // 31
            null, // 32
            null, // 33
            null, // 34
            null, // 35
            null, // 36
            null, // 37
            null, // 38
            null, // 39
            null, // 40
            null, // 41
            null, // 42
            null, // 43
            null, // 44
            null, // 45
            null, // 46
            null, // 47
            null, // 48
            null, // 49
            null, // 50
            null, // 51
            null, // 52
            null, // 53
            null, // 54
            null, // 55
            null, // 56
            null, // 57
            null, // 58
            null, // 59
            null, // 60
            null, // 61
            null, // 62
            null, // 63
            null, // 64
            null, // 65
            null, // 66
            null, // 67
            null, // 68
            null, // 69
            null, // 70
            null, // 71
            null, // 72
            null, // 73
            null, // 74
            null, // 75
            null, // 76
            null, // 77
            waterLevelNames, // 78
            null, // 79
            null, // 80
            null, // 81
            null, // 82
            null, // 83
            null, // 84
            null, // 85
            null, // 86
            null, // 87
            null, // 88
            null, // 89
            null, // 90
            null, // 91
            null, // 92
            null, // 93
            null, // 94
            null, // 95
            null, // 96
            null, // 97
            null, // 98
            null, // 99
            null, // 100
            null, // 101
            null, // 102
            unitNames, // 103
            null, // 104
            null, // 105
            null, // 106
    };


    /**
     * Indexed by DimensionAttribute.code, with 28 entries ending at code 27, so the length matches
     * last_inlenc_val.code. Positions 0, 9, 24 and 25 hold empty strings and have no constant.
     * Code 10 (lg_des) lands at index 10 only because position 9 is kept.
     */
    public static String[] descriptionNames = new String[]{
            "", // 0
            "Maximal permitted speed", // 1
            "speed reference", // 2
            "Maximal permitted beam", // 3
            "Maximal permitted length", // 4
            "Maximal permitted draught", // 5
            "Maximal permitted water displacement", // 6
            "water displacement unit", // 7
            "related issue", // 8
            "", // 9
            "description of legal conditions", // 10
            "Publication reference", // 11
            "category of ship (including)", // 12
            "category of ship (excluding)", // 13
            "assemblies of ship (including)", // 14
            "assemblies of ship (excluding)", // 15
            "category of cargo (including)", // 16
            "category of cargo (excluding)", // 17
            "beam range value 1", // 18
            "beam range value 2", // 19
            "Length range value 1", // 20
            "Length range value 2", // 21
            "draught range value 1", // 22
            "draught range value 2", // 23
            "", // 24
            "", // 25
            "Water displacement range value 1", // 26
            "Water displacement range value 2" // 27
    };
    public static int descriptionIndex = 5;

    /**
     * Names for the values of the related issue attribute, code 8, with 0 as "--".
     */
    public static String[]usageNames = new String[]{
            "--", // 0
            "other", // 1
            "usage of waterway", // 2
            "carriage of equipment", // 3
            "task, operation" // 4
    };
    /**
     * Parallel to descriptionNames, with 28 entries. Only code 8 (lg_rel) has a names array, so
     * usageTable[8][3] gives "carriage of equipment".
     */
    public static String[][] usageTable = {
            null, // 0
            null, // 1
            null, // 2
            null, // 3
            null, // 4
            null, // 5
            null, // 6
            null, // 7
            usageNames, // 8
            null, // 9
            null, // 10
            null, // 11
            null, // 12
            null, // 13
            null, // 14
            null, // 15
            null, // 16
            null, // 17
            null, // 18
            null, // 19
            null, // 20
            null, // 21
            null, // 22
            null, // 23
            null, // 24
            null, // 25
            null, // 26
            null, // 27
    };

    /**
     * Indexed by ShipAttribute.code. Positions 0 to 5 are null so that "Type of Ship" sits at code
     * 6 (shptyp), and the length of 7 matches last_inlenc_val.code.
     */
    public static String[] shipTypeNames = new String[]{
            null,
            null,
            null,
            null,
            null,
            null,
            "Type of Ship"
    };
    public static int shipTypeIndex = 
            16;

    /**
     * Names for shptyp values, indexed by value, with 0 as "--". Value 3 gives "tanker" and value
     * 15 gives "boat".
     */
    public static String[] vesselTypeNames= new String[]{
            "--",
            "general cargo vessel",
            "container vessel",
            "tanker",
            "sailing vessel",
            "fishing vessel",
            "special purpose vessel",
            "man of war",
            "submarine",
            "high speed craft",
            "bulk carrier",
            "seaplane",
            "tugboat",
            "passenger vessel",
            "ferry",
            "boat"
    };
    /**
     * Parallel to shipTypeNames: only code 6 has a names array, so vesselTypeTable[6][v] turns a
     * ship type value v into its name.
     */
    public static String[][] vesselTypeTable = new String[][]{
            null, // 0
            null, // 1
            null, // 2
            null, // 3
            null, // 4
            null, // 5
            vesselTypeNames // 6
    };


    
    /**
     * Names the codes used as indexes into attributeNames and categoryTable. Each constant's code
     * equals its position in attributeNames. last_inlenc_val carries 107, one past the last valid
     * index, and has no name.
     */
    public enum NavAttribute {
        catach(0),

        catsit(2),

        catsiw(3),

        restrn(4),

        verdat(5),

        catfry(7),

        cathaf(8),

        marsys(9),

        catchp(10),

        catlam(11),

        catsic(12),

        addmrk(50),

        catnmk(52),

        clsdng(55),

        dirimp(56),

        disbk1(57),

        disbk2(58),

        disipu(59),

        disipd(60),

        eleva1(61),

        eleva2(62),

        fnctnm(63),

        wtwdis(64),

        bunves(65),

        catbrt(66),

        catbun(67),

        catccl(68),

        catcom(69),

        cathbr(70),

        catrfd(71),

        horcll(74),

        horclw(75),

        trshgd(76),

        unlocd(77),

        catgag(78),

        higwat(80),

        hignam(81),

        lowwat(82),

        lownam(83),

        meawat(84),

        meanam(85),

        othwat(86),

        othnam(87),

        reflev(88),

        sdrlev(89),

        vcrlev(90),

        catvtr(91),

        cattab(92),

        schref(93),

        useshp(94),

        curvhw(95),

        curvlw(96),

        curvmw(97),

        curvow(98),

        aptref(99),

        catexs(100),

        catcbl(101),

        cathlk(102),

        hunits(103),

        watlev(104),

        bnkwtw(105),

        catrsc(106),

        last_inlenc_val(107);

        /**
         * Filled by the static block from values(), in declaration order. It is declared before
         * that block because static initializers run in textual order; moving the block above this
         * line would make it write into a null map.
         */
        final private static Map<Integer, NavAttribute> byCode = new LinkedHashMap<>();

        static {
            // Every code here is distinct, so each constant gets its own key. A repeated code
            // would replace the earlier constant in the map.
            for (var value : NavAttribute.values()) byCode.put(value.code, value);
        }

        /**
         * This field is public and not final. Assigning a new code at run time does not update
         * byCode, so fromCode keeps returning the constant under its old code.
         */
        public int code;
        NavAttribute(int code){this.code = code;}
        /**
         * Returns null for any code that has no constant, such as 1, 6 or 13 to 49, so callers
         * must check the result before using it.
         */
        public static NavAttribute fromCode(int code){ return byCode.get(code); }
    
    }
    

    /**
     * Names the codes used as indexes into descriptionNames and usageTable. Codes 0, 9, 24 and 25
     * have no constant, and last_inlenc_val (28) is one past the last index.
     */
    public enum DimensionAttribute{
        lg_spd(1),

        lg_spr(2),

        lg_bme(3),

        lg_lgs(4),

        lg_drt(5),

        lg_wdp(6),

        lg_wdu(7),

        lg_rel(8),

        lg_des(10),

        lg_pbr(11),

        lc_csi(12),

        lc_cse(13),

        lc_asi(14),

        lc_ase(15),

        lc_cci(16),

        lc_cce(17),

        lc_bm1(18),

        lc_bm2(19),

        lc_lg1(20),

        lc_lg2(21),

        lc_dr1(22),

        lc_dr2(23),

        lc_wd1(26),

        lc_wd2(27),

        last_inlenc_val(28);

        final private static Map<Integer, DimensionAttribute> byCode = new LinkedHashMap<>();

        static {
            for (var value : DimensionAttribute.values()) byCode.put(value.code, value);
        }

        public int code;
        DimensionAttribute(int code){this.code = code;}
        /**
         * Uses the same map lookup as NavAttribute.fromCode, so an unknown code such as 9 returns
         * null.
         */
        public static DimensionAttribute fromCode(int code){ return byCode.get(code); }

    }
    
    /**
     * Holds the single code 6, used to index shipTypeNames and vesselTypeTable. last_inlenc_val
     * (7) equals the length of both.
     */
    public enum ShipAttribute {
        shptyp(6),

        last_inlenc_val(7);

        final private static Map<Integer, ShipAttribute> byCode = new LinkedHashMap<>();

        static {
            for (var value : ShipAttribute.values()) byCode.put(value.code, value);
        }

        public int code;
        ShipAttribute(int code){this.code = code;}
        public static ShipAttribute fromCode(int code){ return byCode.get(code); }
    }
    
}
