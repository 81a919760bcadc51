/*
 * Holds the S-57 object catalogue as lookup tables, all built once in static initializers when the
 * class loads. The DepthArea enum ties object class codes to long names: its byCode map finds a
 * constant from a code, and toCode turns an inland code into a class code by scanning the
 * constants. AttributeCode does the same for attribute codes, and its LAST_ENC_VAL sizes
 * valueLabels, whose rows turn an attribute's numeric value into a label. The labels array and the
 * classFlags filter are both indexed by class code from 0 to NOINFO's 516, so an inland code has
 * to pass through toCode before it can index them.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * S-57 object catalogue data (IHO S-57 edition 3.1, as shipped in the gdal-data tables): object
 * classes with their codes and long names, attribute codes, the labels of enumerated and list
 * attribute values, and the object class filter of the pick code.
 */
public final class ChartConstants {

	/**
	 * Object classes by OBJL code. Inland ENC classes that extend an ENC class (same acronym) keep
	 * that class; the inland-only classes get the internal codes from 500 up. toCode maps an inland
	 * (17000-series) code to these codes. NOINFO stands for any class that is not kept, and LASTENC
	 * is the first inland code.
	 */
	public enum DepthArea {
		/**
		 * Constants are declared in ascending code order, and values() returns them in that order,
		 * so byCode is filled in this order and toCode scans in it.
		 */
		ADMARE(1, "Administration area (Named)"),
		AIRARE(2, "Airport / airfield"),
		/**
		 * A third constructor argument is the inland code the class also answers to, so
		 * toCode(17000) returns ACHBRT's own code 3.
		 */
		ACHBRT(3, "Anchor berth", 17000),
		ACHARE(4, "Anchorage area", 17001),
		BCNCAR(5, "Beacon, cardinal"),
		BCNISD(6, "Beacon, isolated danger"),
		BCNLAT(7, "Beacon, lateral"),
		BCNSAW(8, "Beacon, safe water"),
		BCNSPP(9, "Beacon, special purpose/general"),
		BERTHS(10, "Berth", 17010),
		BRIDGE(11, "Bridge", 17011),
		BUISGL(12, "Building, single"),
		BUAARE(13, "Built-up area"),
		BOYCAR(14, "Buoy, cardinal"),
		BOYINB(15, "Buoy, installation"),
		BOYISD(16, "Buoy, isolated danger"),
		BOYLAT(17, "Buoy, lateral"),
		BOYSAW(18, "Buoy, safe water"),
		BOYSPP(19, "Buoy, special purpose/general"),
		CBLARE(20, "Cable area"),
		CBLOHD(21, "Cable, overhead", 17012),
		CBLSUB(22, "Cable, submarine"),
		CANALS(23, "Canal"),
		CANBNK(24, "Canal bank", 17002),
		CTSARE(25, "Cargo transshipment area"),
		CAUSWY(26, "Causeway"),
		CTNARE(27, "Caution area"),
		CHKPNT(28, "Checkpoint"),
		CGUSTA(29, "Coastguard station"),
		COALNE(30, "Coastline"),
		CONZNE(31, "Contiguous zone"),
		COSARE(32, "Continental shelf area"),
		CTRPNT(33, "Control point"),
		CONVYR(34, "Conveyor"),
		CRANES(35, "Crane"),
		CURENT(36, "Current - non - gravitational"),
		CUSZNE(37, "Custom zone"),
		DAMCON(38, "Dam"),
		DAYMAR(39, "Daymark"),
		DWRTCL(40, "Deep water route centerline"),
		DWRTPT(41, "Deep water route part"),
		/**
		 * DEPARE answers to 42 directly and to 17003 through toCode, which scans down to this
		 * constant and returns 42.
		 */
		DEPARE(42, "Depth area", 17003),
		DEPCNT(43, "Depth contour"),
		DISMAR(44, "Distance mark", 17004),
		DOCARE(45, "Dock area"),
		DRGARE(46, "Dredged area"),
		DRYDOC(47, "Dry dock"),
		DMPGRD(48, "Dumping ground"),
		DYKCON(49, "Dyke"),
		EXEZNE(50, "Exclusive Economic Zone"),
		FAIRWY(51, "Fairway"),
		FNCLNE(52, "Fence/wall"),
		FERYRT(53, "Ferry route", 17013),
		FSHZNE(54, "Fishery zone"),
		FSHFAC(55, "Fishing facility"),
		FSHGRD(56, "Fishing ground"),
		FLODOC(57, "Floating dock"),
		FOGSIG(58, "Fog signal"),
		FORSTC(59, "Fortified structure"),
		FRPARE(60, "Free port area"),
		GATCON(61, "Gate"),
		GRIDRN(62, "Gridiron"),
		HRBARE(63, "Harbour area (administrative)", 17014),
		HRBFAC(64, "Harbour facility", 17015),
		HULKES(65, "Hulk"),
		ICEARE(66, "Ice area"),
		ICNARE(67, "Incineration area"),
		ISTZNE(68, "Inshore traffic zone"),
		LAKARE(69, "Lake"),
		LAKSHR(70, "Lake shore"),
		LNDARE(71, "Land area"),
		LNDELV(72, "Land elevation"),
		LNDRGN(73, "Land region"),
		LNDMRK(74, "Landmark"),
		LIGHTS(75, "Light"),
		LITFLT(76, "Light float"),
		LITVES(77, "Light vessel"),
		LOCMAG(78, "Local magnetic anomaly"),
		LOKBSN(79, "Lock basin", 17016),
		LOGPON(80, "Log pond"),
		MAGVAR(81, "Magnetic variation"),
		MARCUL(82, "Marine farm/culture"),
		MIPARE(83, "Military practice area"),
		MORFAC(84, "Mooring/warping facility"),
		NAVLNE(85, "Navigation line"),
		OBSTRN(86, "Obstruction"),
		OFSPLF(87, "Offshore platform"),
		OSPARE(88, "Offshore production area"),
		OILBAR(89, "Oil barrier"),
		PILPNT(90, "Pile"),
		PILBOP(91, "Pilot boarding place"),
		PIPARE(92, "Pipeline area"),
		PIPOHD(93, "Pipeline, overhead"),
		PIPSOL(94, "Pipeline, submarine/on land"),
		PONTON(95, "Pontoon"),
		PRCARE(96, "Precautionary area"),
		PRDARE(97, "Production / storage area"),
		PYLONS(98, "Pylon/bridge support"),
		RADLNE(99, "Radar line"),
		RADRNG(100, "Radar range"),
		RADRFL(101, "Radar reflector"),
		RADSTA(102, "Radar station"),
		RTPBCN(103, "Radar transponder beacon"),
		RDOCAL(104, "Radio calling-in point", 17017),
		RDOSTA(105, "Radio station"),
		RAILWY(106, "Railway"),
		RAPIDS(107, "Rapids"),
		RCRTCL(108, "Recommended route centerline"),
		RECTRC(109, "Recommended track"),
		RCTLPT(110, "Recommended Traffic Lane Part"),
		RSCSTA(111, "Rescue station"),
		RESARE(112, "Restricted area", 17005),
		RETRFL(113, "Retro-reflector"),
		RIVERS(114, "River"),
		RIVBNK(115, "River bank", 17006),
		ROADWY(116, "Road"),
		RUNWAY(117, "Runway"),
		SNDWAV(118, "Sand waves"),
		SEAARE(119, "Sea area / named water area"),
		SPLARE(120, "Sea-plane landing area"),
		SBDARE(121, "Seabed area"),
		SLCONS(122, "Shoreline Construction"),
		SISTAT(123, "Signal station, traffic", 17007),
		SISTAW(124, "Signal station, warning", 17008),
		SILTNK(125, "Silo / tank"),
		SLOTOP(126, "Slope topline"),
		SLOGRD(127, "Sloping ground"),
		SMCFAC(128, "Small craft facility"),
		SOUNDG(129, "Sounding"),
		SPRING(130, "Spring"),
		SQUARE(131, "Square"),
		STSLNE(132, "Straight territorial sea baseline"),
		SUBTLN(133, "Submarine transit lane"),
		SWPARE(134, "Swept Area"),
		TESARE(135, "Territorial sea area"),
		TS_PRH(136, "Tidal stream - harmonic prediction"),
		TS_PNH(137, "Tidal stream - non-harmonic prediction"),
		TS_PAD(138, "Tidal stream panel data"),
		TS_TIS(139, "Tidal stream - time series"),
		T_HMON(140, "Tide - harmonic prediction"),
		T_NHMN(141, "Tide - non-harmonic prediction"),
		T_TIMS(142, "Tidal stream - time series"),
		TIDEWY(143, "Tideway"),
		TOPMAR(144, "Top mark", 17009),
		TSELNE(145, "Traffic Separation Line"),
		TSSBND(146, "Traffic Separation Scheme  Boundary"),
		TSSCRS(147, "Traffic Separation Scheme Crossing"),
		TSSLPT(148, "Traffic Separation Scheme  Lane part"),
		TSSRON(149, "Traffic Separation Scheme  Roundabout"),
		TSEZNE(150, "Traffic Separation Zone"),
		TUNNEL(151, "Tunnel"),
		TWRTPT(152, "Two-way route  part"),
		UWTROC(153, "Underwater rock / awash rock"),
		UNSARE(154, "Unsurveyed area"),
		VEGATN(155, "Vegetation"),
		WATTUR(156, "Water turbulence"),
		WATFAL(157, "Waterfall"),
		WEDKLP(158, "Weed/Kelp"),
		WRECKS(159, "Wreck"),
		TS_FEB(160, "Tidal stream - flood/ebb"),
		/**
		 * The M_ classes take codes 300 to 312. Codes 161 to 299 and 313 to 399 have no constant,
		 * so fromCode gives null for them and labels holds null there.
		 */
		M_ACCY(300, "Accuracy of data"),
		M_CSCL(301, "Compilation scale of data"),
		M_COVR(302, "Coverage"),
		M_HDAT(303, "Horizontal datum of data"),
		M_HOPA(304, "Horizontal datum shift parameters"),
		M_NPUB(305, "Nautical publication information"),
		M_NSYS(306, "Navigational system of marks", 17018),
		M_PROD(307, "Production information"),
		M_QUAL(308, "Quality of data"),
		M_SDAT(309, "Sounding datum"),
		M_SREL(310, "Survey reliability"),
		M_UNIT(311, "Units of measurement of data"),
		M_VDAT(312, "Vertical datum of data"),
		/**
		 * The C_ classes take 400 to 402, and 403 to 499 are left without a constant.
		 */
		C_AGGR(400, "Aggregation"),
		C_ASSO(401, "Association"),
		C_STAC(402, "Stacked on/stacked under"),
		/**
		 * The lower-case acronyms are the inland-only classes. Each takes an internal code from
		 * 500 to 515 and keeps its 17050-series code as inlandCode, so toCode(17050) gives 500.
		 */
		notmrk(500, "Notice mark", 17050),
		wtwaxs(501, "Waterway axis", 17051),
		wtwprf(502, "Waterway profile", 17052),
		brgare(503, "Bridge area", 17053),
		bunsta(504, "Bunker station", 17054),
		comare(505, "Communication Area", 17055),
		hrbbsn(506, "Harbour Basin", 17056),
		lokare(507, "Lock area", 17057),
		lkbspt(508, "Lock basin part", 17058),
		prtare(509, "Port Area", 17059),
		bcnwtw(510, "Beacon water-way", 17060),
		boywtw(511, "Buoy water-way", 17061),
		refdmp(512, "Refuse dump", 17062),
		rtplpt(513, "Route planning point", 17063),
		termnl(514, "Terminal", 17064),
		trnbsn(515, "Turning basin", 17065),
		/**
		 * NOINFO's 516 is the highest code below LASTENC. labels and both flag arrays are sized
		 * NOINFO.code + 1, so 516 is their last valid index and also the fallback that toCode
		 * returns.
		 */
		NOINFO(516, "Unknown object class"),
		/**
		 * LASTENC has a null label and no inland code. Its code 17000 lies past the end of labels,
		 * so the labels loop skips it, but byCode still maps 17000 to it.
		 */
		LASTENC(17000, null);

		/**
		 * Filled once by the static block below. A LinkedHashMap keeps insertion order, which here
		 * is the declaration order of the constants. A code with no constant has no key, so
		 * fromCode gives null for it.
		 */
		private static final Map<Integer, DepthArea> byCode = new LinkedHashMap<>();
		/**
		 * code, label and inlandCode are public and not final. byCode keys are taken when the
		 * class loads, so a code changed later is not found under its new value by fromCode.
		 */
		public int code;
		public String label;
		/**
		 * 0 when the class has no inland code; toCode compares its argument against this field.
		 */
		public int inlandCode;

		static {

			// An enum's static initializer runs only after every constant has been constructed, so
			// values() already holds them all here. The map cannot be filled from the constructor,
			// because an enum constructor may not refer to the static byCode field.
			DepthArea[] values = values();

			for (DepthArea value : values) {

				// No two constants share a code, so each one gets its own key. If two did share a
				// code, the later constant would replace the earlier one in the map.
				byCode.put(value.code, value);
			}
		}

		/**
		 * Form used by the classes that have no inland code.
		 */
		DepthArea(int code, String label) {

			// Passing 0 keeps these classes out of toCode's matches for any nonzero inland code.
			this(code, label, 0);
		}

		/**
		 * Full form; inlandCode is the 17000-series code that toCode maps from.
		 */
		DepthArea(int code, String label, int inlandCode) {

			this.code = code;
			this.label = label;
			this.inlandCode = inlandCode;
		}

		/**
		 * Looks up a class code, not an inland code. fromCode(42) gives DEPARE, but
		 * fromCode(17003) gives null because inland codes are not keys.
		 */
		public static DepthArea fromCode(int code) {

			// An unknown code yields null, so callers have to check the result before using it.
			return byCode.get(code);
		}
	}

	/**
	 * Maps an inland object class code to its class code, or to NOINFO when the code is unknown.
	 */
	public static int toCode(int inlandCode) {

		// Linear scan over all constants on every call; values() returns a new copy of the
		// constant array each time it is called.
		for (DepthArea value : DepthArea.values()) {

			// Only the inlandCode field is compared, so a plain class code such as 42 matches no
			// constant and falls through to NOINFO.
			if (value.inlandCode == inlandCode) {

				// Returns at the first match. Each nonzero inland code is carried by exactly one
				// constant, so the scan order does not change the result for those codes.
				return value.code;
			}
		}

		// No constant carries the code, for example toCode(17099). The result is NOINFO's 516,
		// which is still a valid index into labels and classFlags.
		return DepthArea.NOINFO.code;
	}

	/**
	 * Attributes by ATTL code. LAST_ENC_VAL is one past the highest ENC code.
	 */
	public enum AttributeCode {
		/**
		 * Codes run from 1 to 192 with no gaps, then 300 to 304 and 400 to 402. Each of these
		 * numbers is also the row index of the attribute in valueLabels.
		 */
		AGENCY(1),
		BCNSHP(2),
		BUISHP(3),
		BOYSHP(4),
		BURDEP(5),
		CALSGN(6),
		CATAIR(7),
		CATACH(8),
		CATBRG(9),
		CATBUA(10),
		CATCBL(11),
		CATCAN(12),
		CATCAM(13),
		CATCHP(14),
		CATCOA(15),
		CATCTR(16),
		CATCON(17),
		CATCOV(18),
		CATCRN(19),
		CATDAM(20),
		CATDIS(21),
		CATDOC(22),
		CATDPG(23),
		CATFNC(24),
		CATFRY(25),
		CATFIF(26),
		CATFOG(27),
		CATFOR(28),
		CATGAT(29),
		CATHAF(30),
		CATHLK(31),
		CATICE(32),
		CATINB(33),
		CATLND(34),
		CATLMK(35),
		CATLAM(36),
		CATLIT(37),
		CATMFA(38),
		CATMPA(39),
		CATMOR(40),
		CATNAV(41),
		CATOBS(42),
		CATOFP(43),
		CATOLB(44),
		CATPLE(45),
		CATPIL(46),
		CATPIP(47),
		CATPRA(48),
		CATPYL(49),
		CATQUA(50),
		CATRAS(51),
		CATRTB(52),
		CATROS(53),
		CATTRK(54),
		CATRSC(55),
		CATREA(56),
		CATROD(57),
		CATRUN(58),
		CATSEA(59),
		CATSLC(60),
		CATSIT(61),
		CATSIW(62),
		CATSIL(63),
		CATSLO(64),
		CATSCF(65),
		CATSPM(66),
		CATTSS(67),
		CATVEG(68),
		CATWAT(69),
		CATWED(70),
		CATWRK(71),
		CATZOC(72),
		/**
		 * Identifiers that start with $ are legal in Java. These constants index valueLabels like
		 * any others, for example row 73.
		 */
		$SPACE(73),
		$CHARS(74),
		COLOUR(75),
		COLPAT(76),
		COMCHA(77),
		$CSIZE(78),
		CPDATE(79),
		CSCALE(80),
		CONDTN(81),
		CONRAD(82),
		CONVIS(83),
		CURVEL(84),
		DATEND(85),
		DATSTA(86),
		DRVAL1(87),
		DRVAL2(88),
		DUNITS(89),
		ELEVAT(90),
		ESTRNG(91),
		EXCLIT(92),
		EXPSOU(93),
		FUNCTN(94),
		HEIGHT(95),
		HUNITS(96),
		HORACC(97),
		HORCLR(98),
		HORLEN(99),
		HORWID(100),
		ICEFAC(101),
		INFORM(102),
		JRSDTN(103),
		$JUSTH(104),
		$JUSTV(105),
		LIFCAP(106),
		LITCHR(107),
		LITVIS(108),
		MARSYS(109),
		MLTYLT(110),
		NATION(111),
		NATCON(112),
		NATSUR(113),
		NATQUA(114),
		NMDATE(115),
		OBJNAM(116),
		ORIENT(117),
		PEREND(118),
		PERSTA(119),
		PICREP(120),
		PILDST(121),
		PRCTRY(122),
		PRODCT(123),
		PUBREF(124),
		QUASOU(125),
		RADWAL(126),
		RADIUS(127),
		RECDAT(128),
		RECIND(129),
		RYRMGV(130),
		RESTRN(131),
		SCAMAX(132),
		SCAMIN(133),
		SCVAL1(134),
		SCVAL2(135),
		SECTR1(136),
		SECTR2(137),
		SHIPAM(138),
		SIGFRQ(139),
		SIGGEN(140),
		SIGGRP(141),
		SIGPER(142),
		SIGSEQ(143),
		SOUACC(144),
		SDISMX(145),
		SDISMN(146),
		SORDAT(147),
		SORIND(148),
		STATUS(149),
		SURATH(150),
		SUREND(151),
		SURSTA(152),
		SURTYP(153),
		$SCALE(154),
		$SCODE(155),
		TECSOU(156),
		$TXSTR(157),
		TXTDSC(158),
		TS_TSP(159),
		TS_TSV(160),
		T_ACWL(161),
		T_HWLW(162),
		T_MTOD(163),
		T_THDF(164),
		T_TINT(165),
		T_TSVL(166),
		T_VAHC(167),
		TIMEND(168),
		TIMSTA(169),
		$TINTS(170),
		TOPSHP(171),
		TRAFIC(172),
		VALACM(173),
		VALDCO(174),
		VALLMA(175),
		VALMAG(176),
		VALMXR(177),
		VALNMR(178),
		VALSOU(179),
		VERACC(180),
		VERCLR(181),
		VERCCL(182),
		VERCOP(183),
		VERCSA(184),
		VERDAT(185),
		VERLEN(186),
		WATLEV(187),
		CAT_TS(188),
		PUNITS(189),
		CLSDEF(190),
		CLSNAM(191),
		SYMINS(192),
		/**
		 * The N-prefixed attributes use 300 to 304. Codes 193 to 299 have no constant, so fromCode
		 * returns null for them and their valueLabels rows stay null.
		 */
		NINFOM(300),
		NOBJNM(301),
		NPLDST(302),
		$NTXST(303),
		NTXTDS(304),
		/**
		 * HORDAT, POSACC and QUAPOS use 400 to 402. Of these, only HORDAT and QUAPOS are given a
		 * value table below.
		 */
		HORDAT(400),
		POSACC(401),
		QUAPOS(402),
		/**
		 * LAST_ENC_VAL is one past the highest code. valueLabels is created with 403 rows, so its
		 * highest index, 402, is QUAPOS.
		 */
		LAST_ENC_VAL(403);

		/**
		 * Same lookup scheme as DepthArea.byCode: each code maps to one constant, and the map is
		 * filled in declaration order by the block below.
		 */
		private static final Map<Integer, AttributeCode> byCode = new LinkedHashMap<>();
		public int code;

		static {

			// As in DepthArea, this runs after every constant exists, so values() is complete
			// here.
			AttributeCode[] values = values();

			for (AttributeCode value : values) {

				byCode.put(value.code, value);
			}
		}

		AttributeCode(int code) {

			this.code = code;
		}

		/**
		 * fromCode(75) gives COLOUR. A code with no constant, such as 200, gives null.
		 */
		public static AttributeCode fromCode(int code) {

			return byCode.get(code);
		}
	}

	/**
	 * Object class long names, indexed by class code; null where no class has the code.
	 */
	public static String[] labels = new String[DepthArea.NOINFO.code + 1];

	static {

		// Copies each class's long name into the slot of its code, so labels[42] becomes "Depth
		// area". Slots whose code has no constant, including index 0, stay null.
		for (DepthArea value : DepthArea.values()) {

			// Skips LASTENC, whose code 17000 would fall outside this 517-slot array.
			if (value.code < labels.length) {

				labels[value.code] = value.label;
			}
		}
	}

	/**
	 * Value labels of the enumerated and list attributes, indexed by attribute code and then by
	 * value. Index 0 "--" stands for no value; codes without a table are null.
	 */
	public static String[][] valueLabels = new String[AttributeCode.LAST_ENC_VAL.code][];

	static {

		// Rows are indexed by attribute code, so row 2 belongs to BCNSHP, and BCNSHP value 3 reads
		// as valueLabels[2][3], "beacon tower". A value at or past the row's length has no slot,
		// and a direct index throws ArrayIndexOutOfBoundsException.
		valueLabels[2] = new String[]{"--", "stake, pole, perch, post", "whity", "beacon tower",
				"lattice beacon", "pile beacon", "cairn", "buoyant beacon"};
		// Where a value has no label, "--" fills its slot so the later labels stay at their
		// values. BUISHP values 1 to 4 read "--", and value 5 is "high-rise building".
		valueLabels[3] = new String[]{"--", "--", "--", "--", "--", "high-rise building", "pyramid",
				"cylindrical", "spherical", "cubic"};
		valueLabels[4] = new String[]{"--", "conical (nun, ogival)", "can (cylindrical)", "spherical",
				"pillar", "spar (spindle)", "barrel (tun)", "super-buoy", "ice buoy"};
		valueLabels[7] = new String[]{"--", "military aeroplane airport", "civil aeroplane airport",
				"military heliport", "civil heliport", "glider airfield", "small planes airfield", "--",
				"emergency airfield"};
		valueLabels[8] = new String[]{"--", "unrestricted anchorage", "deep water anchorage",
				"tanker anchorage", "explosives anchorage", "quarantine anchorage",
				"sea-plane anchorage", "small craft anchorage", "small craft mooring area",
				"anchorage for periods up to 24 hours"};
		valueLabels[9] = new String[]{"--", "fixed bridge", "opening bridge", "swing bridge",
				"lifting bridge", "bascule bridge", "pontoon bridge", "draw bridge",
				"transporter bridge", "footbridge", "viaduct", "aqueduct", "suspension bridge"};
		valueLabels[10] = new String[]{"--", "urban area", "settlement", "village", "town", "city",
				"holiday village"};
		valueLabels[11] = new String[]{"--", "power line", "--", "transmission line", "telephone",
				"telegraph", "mooring cable/chain"};
		valueLabels[12] = new String[]{"--", "transportation", "drainage", "irrigation"};
		valueLabels[13] = new String[]{"--", "north cardinal mark", "east cardinal mark",
				"south cardinal mark", "west cardinal mark"};
		valueLabels[14] = new String[]{"--", "custom"};
		valueLabels[15] = new String[]{"--", "steep coast", "flat coast", "sandy shore", "stony shore",
				"shingly shore", "glacier (seaward end)", "mangrove", "marshy shore", "coral reef",
				"ice coast"};
		valueLabels[16] = new String[]{"--", "triangulation point", "observation spot", "fixed point",
				"bench-mark", "boundary mark", "horizontal control, main station",
				"horizontal control, secondary station"};
		valueLabels[17] = new String[]{"--", "aerial cableway (telepheric)", "belt conveyor"};
		valueLabels[18] = new String[]{"--", "coverage available", "no coverage available"};
		valueLabels[19] = new String[]{"--", "--", "container crane/gantry", "sheerlegs",
				"travelling crane", "A-frame"};
		valueLabels[20] = new String[]{"--", "weir", "dam", "flood barrage"};
		valueLabels[21] = new String[]{"--", "distance mark not physically installed",
				"visible mark, pole", "visible mark, board", "visible mark, unknown shape"};
		valueLabels[22] = new String[]{"--", "tidal", "non-tidal (wet dock)"};
		valueLabels[23] = new String[]{"--", "--", "chemical waste dumping ground",
				"nuclear waste dumping ground", "explosives dumping ground", "spoil ground",
				"vessel dumping ground"};
		valueLabels[24] = new String[]{"--", "fence", "--", "hedge", "wall"};
		valueLabels[25] = new String[]{"--", "'free-moving' ferry", "cable ferry", "ice ferry"};
		valueLabels[26] = new String[]{"--", "fishing stake", "fish trap", "fish weir", "tunny net"};
		valueLabels[27] = new String[]{"--", "explosive", "diaphone", "siren", "nautophone", "reed",
				"tyfon", "bell", "whistle", "gong", "horn"};
		valueLabels[28] = new String[]{"--", "castle", "fort", "battery", "blockhouse",
				"Martello tower"};
		valueLabels[29] = new String[]{"--", "--", "flood barrage gate", "caisson", "lock gate",
				"dyke gate"};
		valueLabels[30] = new String[]{"--", "RoRo-terminal", "--", "ferry terminal", "fishing harbour",
				"yacht harbour/marina", "naval base", "tanker terminal", "passenger terminal",
				"shipyard", "container terminal", "bulk terminal"};
		valueLabels[31] = new String[]{"--", "floating restaurant", "historic ship", "museum",
				"accomodation", "floating breakwater"};
		valueLabels[32] = new String[]{"--", "fast ice", "--", "--", "--", "glacier", "--", "--",
				"polar ice"};
		valueLabels[33] = new String[]{"--", "catenary anchor leg mooring (CALM)",
				"single buoy mooring (SBM or SPM)"};
		valueLabels[34] = new String[]{"--", "fen", "marsh", "moor/bog", "heathland", "mountain range",
				"lowlands", "canyon lands", "paddy field", "agricultural land", "savanna/grassland",
				"parkland", "swamp", "landslide", "lava flow", "salt pan", "moraine", "crater", "cave",
				"rock column or pinnacle"};
		valueLabels[35] = new String[]{"--", "cairn", "cemetery", "chimney", "dish aerial",
				"flagstaff (flagpole)", "flare stack", "mast", "windsock", "monument",
				"column (pillar)", "memorial plaque", "obelisk", "statue", "cross", "dome",
				"radar scanner", "tower", "windmill", "windmotor", "spire/minaret"};
		valueLabels[36] = new String[]{"--", "port-hand lateral mark", "starboard-hand lateral mark",
				"preferred channel to starboard lateral mark",
				"preferred channel to port lateral mark"};
		valueLabels[37] = new String[]{"--", "directional function", "--", "--", "leading light",
				"aero light", "air obstruction light", "fog detector light", "flood light",
				"strip light", "subsidiary light", "spotlight", "front", "rear", "lower", "upper",
				"moiré effect", "emergency", "bearing light", "horizontally disposed",
				"vertically disposed"};
		valueLabels[38] = new String[]{"--", "crustaceans", "oyster/mussels", "fish", "seaweed"};
		valueLabels[39] = new String[]{"--", "--", "torpedo exercise area", "submarine exercise area",
				"firing danger area", "mine-laying practice area", "small arms firing range"};
		valueLabels[40] = new String[]{"--", "dolphin", "deviation dolphin", "bollard", "tie-up wall",
				"post or pile", "chain/wire/cable", "mooring buoy"};
		valueLabels[41] = new String[]{"--", "clearing line", "transit line",
				"leading line bearing a recommended track"};
		valueLabels[42] = new String[]{"--", "snag / stump", "wellhead", "diffuser", "crib",
				"fish haven", "foul area", "foul ground", "ice boom", "ground tackle"};
		valueLabels[43] = new String[]{"--", "oil derrick / rig", "production platform",
				"observation / research platform", "articulated loading platform (ALP)",
				"single anchor leg mooring (SALM)", "mooring tower", "artificial island",
				"floating production, storage and off-loading vessel (FPSO)", "accomodation platform",
				"navigation, communication and control buoy (NCCB)"};
		valueLabels[44] = new String[]{"--", "oil retention (high pressure pipe)",
				"floating oil barrier"};
		valueLabels[45] = new String[]{"--", "stake", "--", "post", "tripodal"};
		valueLabels[46] = new String[]{"--", "boarding by pilot-cruising vessel",
				"boarding by helicopter", "pilot comes out from shore"};
		valueLabels[47] = new String[]{"--", "--", "outfall pipe", "intake pipe", "sewer",
				"bubbler system", "supply pipe"};
		valueLabels[48] = new String[]{"--", "quarry", "mine", "stockpile", "power station area",
				"refinery area", "timber yard", "factory area", "tank farm", "wind farm"};
		valueLabels[49] = new String[]{"--", "power transmission pylon/pole",
				"telephone/telegraph pylon/pole", "aerial cableway/sky pylon", "bridge pylon/tower",
				"bridge pier"};
		valueLabels[50] = new String[]{"--", "data quality A", "data quality B", "data quality C",
				"data quality D", "data quality E", "quality not evaluated"};
		valueLabels[51] = new String[]{"--", "radar surveillance station", "coast radar station"};
		valueLabels[52] = new String[]{"--", "ramark, radar beacon transmitting continuously",
				"racon, radar transponder beacon", "leading racon/radar transponder beacon"};
		valueLabels[53] = new String[]{"--",
				"circular (non-directional) marine or aero-marine radiobeacon",
				"directional radiobeacon", "rotating-pattern radiobeacon", "Consol beacon",
				"radio direction-finding station", "coast radio station providing QTG service",
				"aeronautical radiobeacon", "Decca", "Loran C", "Differential GPS", "Toran", "Omega",
				"Syledis", "Chaika (Chayka)"};
		valueLabels[54] = new String[]{"--", "based on a system of fixed marks",
				"not based on a system of fixed marks"};
		valueLabels[55] = new String[]{"--", "rescue station with lifeboat",
				"rescue station with rocket", "--", "refuge for shipwrecked mariners",
				"refuge for intertidal area walkers", "lifeboat lying at a mooring"};
		// CATREA has several "--" fillers, and they keep the indices lined up, so value 14 still
		// lands on "minefield".
		valueLabels[56] = new String[]{"--", "offshore safety zone", "--", "--", "nature reserve",
				"bird sanctuary", "game preserve", "seal sanctuary", "degaussing range",
				"military area", "historic wreck area", "--", "navigational aid safety zone", "--",
				"minefield", "--", "--", "--", "swimming area", "waiting area", "research area",
				"dredging area", "fish sanctuary", "ecological reserve", "no wake area",
				"swinging area"};
		valueLabels[57] = new String[]{"--", "motorway", "major road", "minor road", "track / path",
				"major street", "minor street", "crossing"};
		valueLabels[58] = new String[]{"--", "aeroplane", "helicopter landing pad"};
		valueLabels[59] = new String[]{"--", "--", "gat", "bank", "deep", "bay", "trench", "basin",
				"mud flats", "reef", "ledge", "canyon", "narrows", "shoal", "knoll", "ridge",
				"seamount", "pinnacle", "abyssal plain", "plateau", "spur", "shelf", "trough", "saddle",
				"abyssal hills", "apron", "archipelagic apron", "borderland", "continental margin",
				"continental rise", "escarpment", "fan", "fracture zone", "gap", "guyot", "hill",
				"hole", "levee", "median valley", "moat", "mountains", "peak", "province", "rise",
				"seachannel", "seamount chain", "shelf edge", "sill", "slope", "terrace", "valley",
				"canal", "lake", "river"};
		valueLabels[60] = new String[]{"--", "breakwater", "groyne (groin)", "mole", "pier ( jetty)",
				"promenadepier", "wharf (quay)", "training wall", "rip rap", "revetment", "sea wall",
				"landing steps", "ramp", "slipway", "fender", "solid face wharf", "open face wharf"};
		valueLabels[61] = new String[]{"--", "port control", "port entry and departure",
				"International Port Traffic", "berthing", "dock", "lock", "flood barrage",
				"bridge passage", "dredging"};
		valueLabels[62] = new String[]{"--", "danger", "maritime obstruction", "cable",
				"military practice", "distress", "weather", "storm", "ice", "time", "tide",
				"tidal stream", "tide gauge", "tide scale", "diving"};
		valueLabels[63] = new String[]{"--", "silo in general", "tank in general", "grain elevator",
				"water tower"};
		valueLabels[64] = new String[]{"--", "cutting", "embankment", "dune", "hill", "pingo", "cliff",
				"scree"};
		valueLabels[65] = new String[]{"--", "visitor`s berth", "nautical club", "boat hoist",
				"sailmaker", "boatyard", "public inn", "restaurant", "chandler", "provisions", "doctor",
				"pharmacy", "water tap", "fuel station", "electricity", "bottle gas", "showers",
				"launderette", "public toilets", "post box", "public telephone", "refuse bin",
				"car park", "parking for boats and trailers", "caravan site", "camping site",
				"sewerage pump-out station", "emergency telephone",
				"landing / launching place for boats", "visitors mooring", "scrubbing berth",
				"picnic area"};
		valueLabels[66] = new String[]{"--", "firing danger area mark", "target mark",
				"marker ship mark", "degaussing range mark", "barge mark", "cable mark",
				"spoil ground mark", "outfall mark", "ODAS (Ocean-Data-Acquisition-System)",
				"recording mark", "seaplane anchorage mark", "recreation zone mark", "private mark",
				"mooring mark", "LANBY (Large Automatic Navigational Buoy)", "leading mark",
				"measured distance mark", "notice mark", "TSS mark (Traffic Separation Scheme)",
				"anchoring prohibited mark", "berthing prohibited mark", "overtaking prohibited mark",
				"two-way traffic prohibited mark", "'reduced wake' mark", "speed limit mark",
				"stop mark", "general warning mark", "'sound ship's siren' mark",
				"restricted vertical clearence mark", "maximum vessel's draught mark",
				"restricted horizontal clearance mark", "strong current warning mark",
				"berthing permitted mark", "overhead power cable mark", "'channel edge gradient' mark",
				"telephone mark", "ferry crossing mark", "--", "pipline mark", "anchorage mark",
				"clearing mark", "control mark", "diving mark", "refuge beacon", "foul ground mark",
				"yachting mark", "heliport mark", "GPS mark", "seaplane landing mark",
				"entry prohibited mark", "work in progress mark", "mark with unknown purpose"};
		valueLabels[67] = new String[]{"--", "IMO - adopted", "not IMO - adopted"};
		valueLabels[68] = new String[]{"--", "grassland", "--", "bush", "deciduous wood",
				"coniferous  wood", "wood in general (inc mixed wood)", "mangroves", "--", "--",
				"mixed crops", "reed", "moos", "tree in general", "evergreen tree", "coniferous tree",
				"palm tree", "nipa palm tree", "casuarina tree", "eucalypt tree", "deciduous tree",
				"mangrove tree", "filao tree"};
		valueLabels[69] = new String[]{"--", "breakers", "eddies", "overfalls", "tide rips", "bombora"};
		valueLabels[70] = new String[]{"--", "kelp", "sea weed", "sea grass", "saragasso"};
		valueLabels[71] = new String[]{"--", "non-dangerous wreck", "dangerous wreck",
				"distributed remains of wreck", "wreck showing mast/masts",
				"wreck showing any portion of hull or superstructure"};
		valueLabels[72] = new String[]{"--", "zone of confidence A1", "zone of confidence A2",
				"zone of confidence B", "zone of confidence C", "zone of confidence D",
				"zone of confidence U (data not assessed)"};
		valueLabels[73] = new String[]{"--", "expanded/condensed", "standard"};
		// COLOUR is code 75: valueLabels[75][3] is "red" and [75][13] is "pink". The row has 14
		// slots, so a value of 14 or more is out of range.
		valueLabels[75] = new String[]{"--", "white", "black", "red", "green", "blue", "yellow", "grey",
				"brown", "amber", "violet", "orange", "magenta", "pink"};
		valueLabels[76] = new String[]{"--", "horizontal stripes", "vertical stripes",
				"diagonal stripes", "squared", "stripes (direction unknown)", "border stripes"};
		valueLabels[81] = new String[]{"--", "under construction", "ruined", "under reclamation",
				"wingless", "planned construction"};
		valueLabels[82] = new String[]{"--", "radar conspicuous", "not radar conspicuous",
				"radar conspicuous (has radar reflector)"};
		valueLabels[83] = new String[]{"--", "visual conspicuous", "not visual conspicuous"};
		// DUNITS is code 89: value 1 reads "metres", 2 "fathoms and feet", and 3 "feet".
		valueLabels[89] = new String[]{"--", "metres", "fathoms and feet", "feet",
				"fathoms and fractions"};
		valueLabels[92] = new String[]{"--", "light shown without change of character", "daytime light",
				"fog light", "night light"};
		valueLabels[93] = new String[]{"--", "within the range of depth of the surrounding depth area",
				"shoaler than range of depth of the surrounding depth area",
				"deeper than range of depth of the surrounding depth area"};
		valueLabels[94] = new String[]{"--", "--", "harbour-master's office", "custom office",
				"health office", "hospital", "post office", "hotel", "railway station",
				"police station", "water-police station", "pilot office", "pilot lookout",
				"bank office", "headquarters for district control", "transit shed/warehouse", "factory",
				"power station", "administrative", "educational facility", "church", "chapel", "temple",
				"pagoda", "shinto shrine", "buddhist temple", "mosque", "marabout", "lookout",
				"communication", "television", "radio", "radar", "light support", "microwave",
				"cooling", "observation", "timeball", "clock", "control", "airship mooring", "stadium",
				"bus station"};
		valueLabels[96] = new String[]{"--", "metres", "feet"};
		valueLabels[103] = new String[]{"--", "international", "national", "national sub-division"};
		valueLabels[104] = new String[]{"--", "centre justified", "right justified", "left justified"};
		valueLabels[105] = new String[]{"--", "bottom justified", "centre justified", "top justified"};
		// LITCHR is code 107: value 2 is "flashing". Slots 21 to 24 are "--" fillers, so value 25
		// is still "quick-flash plus long-flash".
		valueLabels[107] = new String[]{"--", "fixed", "flashing", "long-flashing", "quick-flashing",
				"very quick-flashing", "ultra quick-flashing", "isophased", "occulting",
				"interrupted quick-flashing", "interrupted very quick-flashing",
				"interrupted ultra quick-flashing", "morse", "fixed / flash", "flash / long-flash",
				"occulting / flash", "fixed / long-flash", "occulting alternating",
				"long-flash alternating", "flash alternating", "group alternating", "--", "--", "--",
				"--", "quick-flash plus long-flash", "very quick-flash plus long-flash",
				"ultra quick-flash plus long-flash", "alternating", "fixed and alternating flashing"};
		valueLabels[108] = new String[]{"--", "high intensity", "low intensity", "faint", "intensified",
				"unintensified", "visibility deliberately restricted", "obscured",
				"partially obscured"};
		valueLabels[109] = new String[]{"--", "IALA A", "IALA B", "--", "--", "--", "--", "--", "--",
				"no system", "other sytem"};
		valueLabels[112] = new String[]{"--", "masonry", "concreted", "loose boulders", "hard surfaced",
				"unsurfaced", "wooden", "metal", "glass reinforced plastic (GRP)", "painted"};
		valueLabels[113] = new String[]{"--", "mud", "clay", "silt", "sand", "stone", "gravel",
				"pebbles", "cobbles", "rock", "--", "lava", "--", "--", "coral", "--", "--", "shells",
				"boulder"};
		valueLabels[114] = new String[]{"--", "fine", "medium", "coarse", "broken", "sticky", "soft",
				"stiff", "volcanic", "calcareous", "hard"};
		valueLabels[123] = new String[]{"--", "oil", "gas", "water", "stone", "coal", "ore",
				"chemicals", "drinking water", "milk", "bauxite", "coke", "iron ingots", "salt", "sand",
				"timber", "sawdust / wood chips", "scrap metal", "liquified natural gas (LNG)",
				"liquified petroleum gas (LPG)", "wine", "cement", "grain"};
		valueLabels[125] = new String[]{"--", "depth known", "depth unknown", "doubtful sounding",
				"unreliable sounding", "no bottom found at value shown", "least depth known",
				"least depth unknown, safe clearance at value shown", "value reported (not surveyed)",
				"value reported (not confirmed)", "maintained depth", "not reguraly maintained"};
		valueLabels[131] = new String[]{"--", "anchoring prohibited", "anchoring restricted",
				"fishing prohibited", "fishing restricted", "trawling prohibited",
				"trawling restricted", "entry prohibited", "entry restricted", "dredging prohibited",
				"dredging restricted", "diving prohibited", "diving restricted", "no wake",
				"area to be avoided", "construction prohibited"};
		valueLabels[140] = new String[]{"--", "automatically", "by wave action", "by hand", "by wind"};
		valueLabels[149] = new String[]{"--", "permanent", "occasional", "recommended", "disused",
				"periodically/intermittent", "reserved", "temporary", "private", "mandatory", "--",
				"extinguished", "illuminated", "historic", "public", "synchronized", "watched",
				"un-watched", "existence doubtful"};
		valueLabels[153] = new String[]{"--", "reconnaissance/sketch survey", "controlled survey", "--",
				"examintion survey", "passage survey", "remotely sensed"};
		valueLabels[156] = new String[]{"--", "found by echo-sounder", "found by side scan sonar",
				"found by multi-beam", "found by diver", "found by lead-line", "swept by wire-drag",
				"found by laser", "swept by vertical acoustic system",
				"found by electromagnetic sensor", "photogrammetry", "satelite imagery",
				"found by levelling", "swept by side-scan sonar", "computer generated"};
		valueLabels[161] = new String[]{"--", "better than 0.1m and 10 minutes",
				"worse than 0.1m or 10 minutes"};
		valueLabels[163] = new String[]{"--", "simplified harmonic method of tidal prediction",
				"full harmonic method of tidal prediction",
				"height and time difference non-harmonic method"};
		valueLabels[170] = new String[]{"--", "darkest blue", "medium blue", "lightest blue"};
		valueLabels[171] = new String[]{"--", "cone, point up", "cone, point down", "sphere",
				"2 sphere", "cylinder (can)", "board", "x-shape (St. Andrew's cross)",
				"upright cross (St. George cross)", "cube, point up", "2 cones, point to point",
				"2 cones, base to base", "rhombus (diamond)", "2 cones (points upward)",
				"2 cones (points downward)", "besom, point up (broom or perch)",
				"besom, point down (broom or perch)", "flag", "sphere over rhombus", "square",
				"rectangle, horizontal", "rectangle, vertical", "trapezium, up", "trapezium, down",
				"triangle, point up", "triangle, point down", "circle",
				"two upright crosses (one over the other)", "T-shape",
				"triangle pointing up over a circle", "upright cross over a circle",
				"rhombus over a circle", "circle over a triangle pointing up",
				"other shape (see INFORM)"};
		valueLabels[172] = new String[]{"--", "inbound", "outbound", "one-way", "two-way"};
		valueLabels[185] = new String[]{"--", "Mean low water springs", "Mean lower low water springs",
				"Mean sea level", "Lowest low water", "Mean low water", "Lowest low water springs",
				"Approximate mean low water springs", "Indian spring low water", "Low water springs",
				"Approximate lowest astronomical tide", "Nearly lowest low water",
				"Mean lower low water", "Low water", "Approximate mean low water",
				"Approximate mean lower low water", "Mean high water", "Mean high water springs",
				"High water", "Approximate mean sea level", "High water springs",
				"Mean higher high water", "Equinoctial spring low water", "Lowest astronomical tide",
				"Local datum", "International Great Lakes Datum 1985", "Mean water level",
				"Lower low water large tide", "Higher high water lage tide",
				"Nearly highest high water"};
		// WATLEV is code 187: value 3 reads "always under water/submerged" and value 5 "awash".
		valueLabels[187] = new String[]{"--", "partly submerged at high water", "always dry",
				"always under water/submerged", "covers and uncovers", "awash",
				"subject to inundation or flooding"};
		// HORDAT is code 400. Row 401 (POSACC) and every other code without a table stays null, so
		// a caller has to test the row for null before indexing it.
		valueLabels[400] = new String[]{"--", "WGS 72", "WGS 84", "European 1950", "Potsdam Datum",
				"Adindan", "Afgooye", "Ain el Abd 1970", "Anna 1 Astro 1965",
				"Antigua Island Astro 1943", "Arc 1950", "Arc 1960", "Ascension Island 1958",
				"Astro beacon \\E\\\" 1945\"", "Astro DOS 71/4", "Astro Tern Island (FRIG) 1961",
				"Astronimical Station 1952", "Australian Geodetic 1966", "Australian Geodetic 1984",
				"Ayabelle Lighthouse", "Bellevue (IGN)", "Bermuda 1957", "Bissau", "Bogota Observatory",
				"Bukit Rimpah", "Camp Area Astro", "Campo Inchauspe 1969", "Canton Astro 1966", "Cape",
				"Cape Canaveral", "Carthage", "Chatam Island Astro 1971", "Chua Astro",
				"Corrego Alegre", "Dabola", "Djakarta (Batavia)", "DOS 1968", "Easter Island 1967",
				"European 1979", "Fort Thomas 1955", "Gan 1970", "Geodetic Datum 1949",
				"Graciosa Base SW 1948", "Guam 1963", "Ganung Segara", "GUX 1 Astro", "Herat North",
				"Hjorsey 1955", "Hong Kong 1963", "Hu-Tzu-Shan", "Indian", "Indian 1954", "Indian 1975",
				"Ireland 1965", "ISTS 061 Astro 1968", "ISTS 073 Astro 1969", "Johnston Island 1961",
				"Kandawala", "Kerguelen Island 1949", "Kertau 1948", "Kusaie Astro 1951", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "South Asia",
				"Tananarive Observatory 1925"};
		// QUAPOS is code 402, the last row of valueLabels. quaposLabels below refers to this same
		// row.
		valueLabels[402] = new String[]{"--", "surveyed", "unsurveyed", "inadequately surveyed",
				"approximated", "position doubtful", "unreliable", "reported (not surveyed)",
				"reported (not confirmed)", "estimated", "precisely known", "calculated"};
	}

	/**
	 * Static initializers run in textual order, so this field is set only after the block above
	 * has filled valueLabels. Declared above that block it would read null, and the length on the
	 * next line would throw. It refers to the same array as row 402, not a copy.
	 */
	public static String[] quaposLabels = valueLabels[AttributeCode.QUAPOS.code];
	/**
	 * 12: the "--" slot plus 11 labels, which makes valid QUAPOS values 0 to 11.
	 */
	public static int quaposLabelCount = quaposLabels.length;
	/**
	 * NATQUA is code 114, so this is the same array as row 114.
	 */
	public static String[] natquaLabels = valueLabels[AttributeCode.NATQUA.code];
	/**
	 * 11: the "--" slot plus 10 labels.
	 */
	public static int natquaLabelCount = natquaLabels.length;

	/**
	 * Object class filter of the pick code, indexed by class code: classFlags is the working set
	 * and defaultClassFlags, with every class set, the set it starts from.
	 */
	public static boolean[] classFlags = new boolean[DepthArea.NOINFO.code + 1];
	/**
	 * A separate array, so changes made to classFlags through setClassFlag or clearFlags leave
	 * this starting set unchanged.
	 */
	public static boolean[] defaultClassFlags = new boolean[DepthArea.NOINFO.code + 1];

	static {

		// Java fills a new boolean array with false. Without these calls every class would be
		// filtered out, and isSupported would return false for every code.
		setAllFlags(classFlags, true);
		setAllFlags(defaultClassFlags, true);
	}

	/**
	 * Acts on whichever array is passed, so the same helpers work for both classFlags and
	 * defaultClassFlags.
	 */
	public static void setAllFlags(boolean[] flags, boolean value) {

		Arrays.fill(flags, value);
	}

	/**
	 * code must be a class code from 0 to 516. An inland code such as 17003 is out of range and
	 * throws, so it has to pass through toCode first.
	 */
	public static void setClassFlag(boolean[] flags, int code, boolean value) {

		flags[code] = value;
	}

	/**
	 * Same effect as setAllFlags(flags, false): every class is left out of the filter.
	 */
	public static void clearFlags(boolean[] flags) {

		Arrays.fill(flags, false);
	}

	/**
	 * Reads only the working set classFlags, never defaultClassFlags.
	 */
	public static boolean isSupported(int code) {

		// isSupported(toCode(17003)) checks DEPARE's slot 42, while isSupported(17003) throws
		// ArrayIndexOutOfBoundsException.
		return classFlags[code];
	}
}
