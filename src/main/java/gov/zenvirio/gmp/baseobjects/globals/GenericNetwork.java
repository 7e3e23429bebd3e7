/*
 * Builds a fixed set of receiver rows into the inherited Network container and offers a small
 * command-line report over it. The constructor calls initialize, initialize2 and initialize3 in
 * that order, and each stage passes literal Receiver objects to the inherited add method one at a
 * time. main constructs an instance, prints each TreeSet<Receiver> value and each String key, then
 * prints what analyzeOnOffDates returns. All state lives in the inherited container, so the stages
 * must have run before main reads values, keySet or the analysis; construction guarantees that.
 */
package gov.zenvirio.gmp.baseobjects.globals;

import gov.zenvirio.gmp.baseobjects.Network;
import gov.zenvirio.gmp.baseobjects.Receiver;
import gov.zenvirio.gmp.util.exceptions.GMPException;

import java.util.TreeSet;

/**
 * Extends Network, so the views main iterates (values yielding TreeSet<Receiver> collections,
 * keySet yielding String keys) and the add and analyzeOnOffDates methods all come from the parent.
 * This class supplies only the receiver rows and the driver. The three stage methods are protected
 * rather than private, so a subclass can override any one stage to replace or extend its rows
 * while the constructor keeps calling them in the same order.
 */
public class GenericNetwork extends Network
{
  /**
   * Fixed serialization version id, which implies Network is Serializable. Java compares this
   * value when reading a serialized GenericNetwork back in. If it changes, data written with the
   * old value fails to deserialize with InvalidClassException. Keep it unchanged unless old
   * serialized instances must be rejected deliberately.
   */
  private static final long serialVersionUID = -2704013835756452145L;

  /**
   * Default constructor registers all the default Generic receivers.
   */
  public GenericNetwork() throws GMPException
  {
    // Runs first and holds most of the rows. Any GMPException thrown by a Receiver constructor or
    // an add call inside it aborts construction, so initialize2 and initialize3 never run and the
    // caller receives no instance. Java dispatches these calls virtually even from a constructor.
    // An override in a subclass therefore runs before that subclass's own field initializers and
    // constructor body, and must not depend on them.
    initialize();
    // Second stage, reached only after initialize returns normally. Rows it adds arrive in the
    // same inherited container after every first-stage row, so whatever add does with a repeated
    // name, the first stage's row is already present when a later stage's row with that name
    // arrives.
    initialize2();
    // Third and last stage. When it returns, construction is complete, and anything that reads the
    // container (main's loops, analyzeOnOffDates) sees the rows of all three stages. A
    // GMPException here still discards the whole instance, even though the first two stages
    // already succeeded.
    initialize3();
  }
  
  /**
   * Prints the receivers, the station names and the on/off date analysis.
   */
  public static void main(String[] args)
  {
    // Wraps construction and every print in one try block. Any failure, whether a GMPException
    // from the constructor or a runtime exception during printing or analysis, skips all remaining
    // output and lands in the catch below instead of escaping main. The JVM then ends normally
    // unless other non-daemon threads keep it running.
    try
    {
      // Construction is the only step in this block that declares GMPException. Once this line
      // completes, every row from all three stages is in the container, so the loops below read
      // the final state and nothing else changes it before the analysis runs.
      GenericNetwork net = new GenericNetwork();
      // Walks the container's values, each a TreeSet<Receiver>, so one key can carry several
      // Receivers. A TreeSet keeps its elements in the order set by Receiver's comparison and
      // keeps only one of any two elements that compare as equal. How many Receivers appear per
      // line therefore depends on that comparison as well as on add.
      for (TreeSet<Receiver> sta : net.values())
      {
        // Relies on the set's inherited toString. It renders the elements' own toString results
        // inside square brackets, separated by a comma and a space. A key holding two Receivers
        // prints as [r1, r2]. %n writes the platform line separator, so each set occupies its own
        // line.
        System.out.printf("%s%n", sta);
      }
      // Prints every key on a single line after the sets. The order is whatever the container's
      // keySet iteration yields, so any change to how Network stores keys changes this listing
      // too.
      for (String sta : net.keySet())
      {
        // Writes a comma before each key rather than between keys, so the line begins with a
        // comma: keys 109C and 112A give ,'109C','112A'. The single quotes are literal. A key that
        // itself contains a quote is printed as-is, with no escaping.
        System.out.printf(",'%s'", sta);
      }
      // Ends the key line, because the printf above writes no line separator after the last key.
      // Without this the heading below would be appended to the end of the key list.
      System.out.println();
      
      // Heading printed before the analysis output, so a reader of standard output can tell where
      // the key listing ends and the analysis begins.
      System.out.println("analyzeOnOffDates:");
      // println(Object) goes through String.valueOf, so a null result prints as the text null and
      // any other result prints through its own toString. The analysis runs on the fully built
      // container and is the last step that can throw into the catch below.
      System.out.println(net.analyzeOnOffDates());
      System.out.println(net.analyzeOnOffDates());
    }
    catch (Exception e)
    {
      // Prints the exception and its cause chain to standard error. Whatever reached standard
      // output before the failure stays there, so a run can show the receiver listing with no
      // analysis heading, or the heading with no result.
      e.printStackTrace();
    }
  }

  /**
   * Adds the first stage of rows, one add call per row, in the order written. A GMPException from
   * any Receiver constructor or add stops the method at that row, and later rows are never added.
   * Each Receiver call passes, in order: a name string, two ints, three doubles, a description
   * string, a two-letter type code ("ss" or "ar" in this method), a second name string, and two
   * more doubles. The last two doubles are 0 in all but the BRD31, BUR08 and BW06 rows.
   */
  protected void initialize() throws GMPException
  {
  	// Shows the argument layout: name "109C", ints -1 and 2286324, doubles 32.8889, -117.1051 and
  	// 0.15, the description string, type "ss", second name "109C", then 0 and 0. The rows from
  	// here through 628A repeat this pattern of -1, 2286324, "ss" and a second name equal to the
  	// first. The one exception is 224A, whose first int is not -1.
  	add(new Receiver("109C",-1,2286324,32.8889,-117.1051,0.15,
  			"Camp Elliot, Miramar, California,U.S.A.","ss","109C",0,0));
  	add(new Receiver("112A",-1,2286324,32.5356,-114.5804,0.087,
  			"Yuma, Arizona,U.S.A.","ss","112A",0,0));
  	add(new Receiver("113A",-1,2286324,32.7683,-113.7667,0.118,
  			"Mohawk Valley, Roll, Arizona,U.S.A.","ss","113A",0,0));
  	add(new Receiver("114A",-1,2286324,32.7513,-112.883,0.279,
  			"Black Gap (USAF), Gila Bend, Arizona,U.S.A.","ss","114A",0,0));
  	add(new Receiver("116A",-1,2286324,32.5618,-111.7042,0.4773,
  			"Eloy, Arizona,U.S.A.","ss","116A",0,0));
  	add(new Receiver("117A",-1,2286324,32.5716,-110.7393,1.544,
  			"Oracle, Arizona,U.S.A.","ss","117A",0,0));
  	add(new Receiver("118A",-1,2286324,32.6399,-109.9697,1.44,
  			"Alder Ranch, Wilcox, Arizona,U.S.A.","ss","118A",0,0));
  	add(new Receiver("119A",-1,2286324,32.7663,-109.3029,1.406,
  			"Ashpeak Ranch, Duncan, Arizona,U.S.A.","ss","119A",0,0));
  	add(new Receiver("120A",-1,2286324,32.5466,-108.633,1.528,
  			"U Bar Ranch, Lordsburg, New Mexico,U.S.A.","ss","120A",0,0));
  	add(new Receiver("121A",-1,2286324,32.5324,-107.7851,1.652,
  			"Cookes Peak, Deming, New Mexico, U.S.A.","ss","121A",0,0));
  	add(new Receiver("122A",-1,2286324,32.6995,-107.0005,1.333,
  			"Cedar Cattle Co., Rinco, New Mexico,U.S.A.","ss","122A",0,0));
  	add(new Receiver("123A",-1,2286324,32.6349,-106.2622,1.206,
  			"Bell Site, White Sands Missle R*,New Mexico,U.S.A.","ss","123A",0,0));
  	add(new Receiver("124A",-1,2286324,32.7001,-105.4544,2.078,
  			"Birch Ranch, Weed, New Mexico,U.S.A.","ss","124A",0,0));
  	add(new Receiver("214A",-1,2286324,31.9559,-112.8115,0.543,
  			"Organ Pipe Cactus National Monument, Ajo, Arizona,","ss","214A",0,0));
  	add(new Receiver("216A",-1,2286324,32.0022,-111.4574,0.908,
  			"Three Points, Tucson, Arizona,U.S.A.","ss","216A",0,0));
  	add(new Receiver("217A",-1,2286324,31.7748,-110.8162,1.412,
  			"Green Valley, Arizona,U.S.A.","ss","217A",0,0));
  	add(new Receiver("218A",-1,2286324,31.9737,-110.0464,1.486,
  			"Dragoon, Arizona,U.S.A.","ss","218A",0,0));
  	add(new Receiver("219A",-1,2286324,31.9989,-109.2592,1.581,
  			"White Tail Canyon, San Simon, Arizona,U.S.A.","ss","219A",0,0));
  	add(new Receiver("220A",-1,2286324,31.9041,-108.5266,1.395,
  			"Playas Peak, Playas, New Mexico,U.S.A.","ss","220A",0,0));
  	add(new Receiver("221A",-1,2286324,32.0094,-107.7782,1.277,
  			"Mesquite Ranch, Deming, New Mexico,U.S.A.","ss","221A",0,0));
  	add(new Receiver("222A",-1,2286324,32.1046,-107.1013,1.324,
  			"Dogwood Family Ranch, Las Cruc*,New Mexico,U.S.A.","ss","222A",0,0));
  	// Unlike its neighbours, passes 2008059 rather than -1 as the first int, while keeping the
  	// shared second int 2286324. Its description also uses a different style ("TX, USA") from the
  	// nearby rows' "Texas,U.S.A.". Both strings pass through unchanged.
  	add(new Receiver("224A",2008059,2286324,32.076,-105.5226,1.487,
  			"Cornudas Mountain, Dell City, TX, USA","ss","224A",0,0));
  	add(new Receiver("318A",-1,2286324,31.439,-109.9907,1.576,
  			"Bisbee, Arizona,U.S.A.","ss","318A",0,0));
  	add(new Receiver("319A",-1,2286324,31.3757,-109.2809,1.187,
  			"Douglas, Arizona,U.S.A.","ss","319A",0,0));
  	add(new Receiver("320A",-1,2286324,31.3369,-108.5284,1.414,
  			"Elm Ranch, Antelope Well, New Mexico,U.S.A.","ss","320A",0,0));
  	add(new Receiver("324A",-1,2286324,31.4425,-105.4828,1.441,
  			"Fir Ranch, Sierra Blanca, Texas,U.S.A.","ss","324A",0,0));
  	add(new Receiver("325A",-1,2286324,31.3711,-104.9712,1.666,
  			"Hazel Ranch, Sierra Blanca, Texas,U.S.A.","ss","325A",0,0));
  	add(new Receiver("425A",-1,2286324,30.7862,-104.9857,1.337,
  			"Indio Mountain, Van Horn, Texas,U.S.A.","ss","425A",0,0));
  	add(new Receiver("626A",-1,2286324,29.554,-104.1335,0.979,
  			"Big Bend Ranch, Presidio, Texas,U.S.A.","ss","626A",0,0));
  	add(new Receiver("627A",-1,2286324,29.4528,-103.3887,1.163,
  			"Terlingua Ranch, Terlingua, Texas,U.S.A.","ss","627A",0,0));
  	add(new Receiver("628A",-1,2286324,29.4862,-102.8885,0.655,
  			"Black Gap, Marathon, Texas,U.S.A.","ss","628A",0,0));
  	// First row whose name starts with a letter. The rows are grouped by the name's leading
  	// character, and digits sort before uppercase letters in Java string order ('1' is 0x31, 'A'
  	// is 0x41), so the numeric-prefixed rows above come first. Names also vary in length: A04A has
  	// four characters, A11 and A16 have three.
  	add(new Receiver("A04A",-1,2286324,48.7197,-122.707,0.023,
  			"Legoe Bay, Lummi Island, Washington,U.S.A.","ss","A04A",0,0));
  	add(new Receiver("A11",-1,2286324,47.2425,-70.19778,0.061,
  			"Saint Roch-des-Aulnaies, Quebec,Canada","ss","A11",0,0));
  	// Passes 1977242 as the first int where most neighbours pass -1. A54 and A64 below repeat that
  	// exact value, and A61 uses 1981156. The description contains literal ? characters. They are
  	// ordinary characters in the Java string and are passed unchanged to Receiver.
  	add(new Receiver("A16",1977242,2286324,47.4706,-70.0064,0.015,
  			"Rivi?re Ouelle; Qu?bec, Canada","ss","A16",0,0));
  	add(new Receiver("A18A",-1,2286324,48.9198,-109.8459,0.804,
  			"Juniper Ranch, Havre, Montana,U.S.A.","ss","A18A",0,0));
  	add(new Receiver("A21",-1,2286324,47.70361,-69.68972,0.046,
  			"Saint Andre, Quebec,Canada","ss","A21",0,0));
  	add(new Receiver("A54",1977242,2286324,47.4567,-70.4125,0.381,
  			"Misere; Qu?bec, Canada","ss","A54",0,0));
  	add(new Receiver("A61",1981156,2286324,47.6931,-70.09,0.358,
  			"Sainte Mathilde; Qu?bec, Canada","ss","A61",0,0));
  	add(new Receiver("A64",1977242,2286324,47.8264,-69.8922,0.137,
  			"Saint Sim?on; Qu?bec, Canada","ss","A64",0,0));
  	add(new Receiver("AAA",-1,2286324,43.27167,76.94667,0.8,
  			"Alma-Ata, Kazakhstan","ss","AAA",0,0));
  	add(new Receiver("AAB",1962001,2286324,43.23,77.23,0.85,
  			"Talghar (Talgar, Alma-Ata); Almaty, Kazakhstan","ss","AAB",0,0));
  	add(new Receiver("AAE",-1,2286324,9.02917,38.76556,2.442,
  			"Adis Abeba, Ethiopia","ss","AAE",0,0));
  	add(new Receiver("AAI",1975001,2286324,-3.687,128.1945,0.08,
  			"Ambon; Maluku, Indonesia","ss","AAI",0,0));
  	add(new Receiver("AAK",-1,2286324,42.6333,74.4944,1.68,
  			"Ala-Archa, Kyrgyzstan","ss","AAK",0,0));
  	add(new Receiver("AAM",1940001,2286324,42.3012,-83.6567,0.172,
  			"Ann Arbor; Michigan, U.S.A.","ss","AAM",0,0));
  	add(new Receiver("AAPN",-1,2286324,37.3077,-4.121,1.16,
  			"Arroyo Pinares; Andaluc?a, Spain","ss","AAPN",0,0));
  	add(new Receiver("AB31",-1,2286324,49.2556,59.9431,0.243,
  			"Akbulak array site, Kazakhstan","ss","AB31",0,0));
  	add(new Receiver("ABA",-1,2286324,36.80167,3.035,0.345,
  			"Alger-Bouzareah, Algeria","ss","ABA",0,0));
  	add(new Receiver("ABA1",-1,2286324,52.8884,1.1453,0.074,
  			"Baconsthorpe, England,United Kingdom","ss","ABA1",0,0));
  	add(new Receiver("ABH",-1,2286324,49.8817,7.5475,0.62,
  			"Alteburg; Rheinland-Pfalz, Germany","ss","ABH",0,0));
  	add(new Receiver("ABHA",1988306,2286324,18.25,42.75,2.2,
  			"Abha; Saudi Arabia","ss","ABHA",0,0));
  	add(new Receiver("ABJ",-1,2286324,44.015,144.283,0.038,
  			"Abashiri, Abashiri,Japan","ss","ABJ",0,0));
  	add(new Receiver("ABJ2",-1,2286324,43.84167,143.87,0.18,
  			"Abashiri 2, Abashiri,Japan","ss","ABJ2",0,0));
  	// ABK31 and ABKAR below pass identical ints (2003317, 2286324) and identical doubles
  	// (49.255517, 59.943018, 0.2261), and both pass "ABKAR" as the second name. The differences
  	// are the first name and the type code: "ss" here, "ar" there. This is the first row whose
  	// second name differs from its first.
  	add(new Receiver("ABK31",2003317,2286324,49.255517,59.943018,0.2261,
  			"Akbulak_Array,_Kazakhstan,_USAEDS","ss","ABKAR",0,0));
  	// Row whose name equals the second name that ABK31 points to above. It carries type code "ar".
  	// Because both rows reach add as separate Receivers, the container ends up with entries for
  	// both ABK31 and ABKAR, however add chooses to key them.
  	add(new Receiver("ABKAR",2003317,2286324,49.255517,59.943018,0.2261,
  			"Akbulak_Array,_Kazakhstan,_USAEDS","ar","ABKAR",0,0));
  	add(new Receiver("ABKT",1993115,2286324,37.9304,58.1189,0.678,
  			"Alibek (Geyokcha); Turkmenistan","ss","ABKT",0,0));
  	add(new Receiver("ABL",-1,2286324,34.8508,-119.221,1.981,
  			"Mount Abel, California,U.S.A.","ss","ABL",0,0));
  	add(new Receiver("ABM",1982082,2286324,-19.781,47.365,1.843,
  			"Ambohimiarambe; Madagascar","ss","ABM",0,0));
  	add(new Receiver("ABRA",-1,2286324,17.649,120.712,0.05,
  			"Dolores; Luzon, Philippines","ss","ABRA",0,0));
  	add(new Receiver("ABS",-1,2286324,41.75547,42.81339,1.59,
  			"Abastumani, Georgia","ss","ABS",0,0));
  	add(new Receiver("ABSA",-1,2286324,36.27333,7.47778,1.025,
  			"Djebel Ababsia, Algeria","ss","ABSA",0,0));
  	add(new Receiver("ABTN",1984001,2286324,35.8855,-86.109,0.363,
  			"Auburntown; Tennessee, U.S.A.","ss","ABTN",0,0));
  	add(new Receiver("ABTO",-1,2286324,17.3538,53.2966,0.65,
  			"Aybut, Oman","ss","ABTO",0,0));
  	add(new Receiver("ABU",-1,2286324,34.8603,135.574,0.2,
  			"Abuyama, Osaka,Japan","ss","ABU",0,0));
  	add(new Receiver("ACCN",-1,2286324,43.38431,-73.66781,0.34,
  			"Adirondack Community College, New York,U.S.A.","ss","ACCN",0,0));
  	add(new Receiver("ACHA",-1,2286324,58.21069,-155.326,0.96,
  			"Angle Creek Headwaters, Alaska,U.S.A.","ss","ACHA",0,0));
  	add(new Receiver("ACHM",-1,2286324,37.105,-3.82967,0.862,
  			"Chimeneas, Spain","ss","ACHM",0,0));
  	add(new Receiver("ACI",1976139,2286324,39.3508,16.2031,0.3,
  			"Arcavacata; Calabria, Italy","ss","ACI",0,0));
  	add(new Receiver("ACL",-1,2286324,38.5331,14.3556,0.14,
  			"Alicudi; Isole Eolie, Sicilia, Italy","ss","ACL",0,0));
  	add(new Receiver("ACO",1977173,2286324,36.6986,-99.1461,0.521,
  			"Alabaster Cavern State Park; Oklahoma, U.S.A.","ss","ACO",0,0));
  	add(new Receiver("ACR",-1,2286324,8.65317,-83.168,0.5,
  			"Cerro Adams, Costa Rica","ss","ACR",0,0));
  	add(new Receiver("ACSO",-1,2286324,40.23189,-82.98203,0.288,
  			"Alum Creek State Park, Ohio,U.S.A.","ss","ACSO",0,0));
  	add(new Receiver("ACTO",-1,2286324,43.60867,-80.06236,0.36,
  			"Acton, Ontario,Canada","ss","ACTO",0,0));
  	add(new Receiver("ACU",-1,2286324,38.5114,-0.41056,0.58,
  			"Canalobre, Spain","ss","ACU",0,0));
  	add(new Receiver("ACX",-1,2286324,16.8667,-99.9167,0.3,
  			"Acapulco, Guerrero,Mexico","ss","ACX",0,0));
  	add(new Receiver("ADAT",1992001,2286324,37.0623,35.355,0.15,
  			"Adana; Turkey","ss","ADAT",0,0));
  	add(new Receiver("ADE",-1,2286324,-34.9669,138.709,0.655,
  			"Adelaide, South Australia,Australia","ss","ADE",0,0));
  	add(new Receiver("ADI",1983182,2286324,33.0789,35.225,0.47,
  			"Adamit; Israel","ss","ADI",0,0));
  	add(new Receiver("ADK",-1,2286324,51.8837,-176.684,0.116,
  			"Adak, Alaska,U.S.A.","ss","ADK",0,0));
  	add(new Receiver("ADVT",-1,2286324,40.4332,29.7383,0.193,
  			"Abdulvahap, Turkey","ss","ADVT",0,0));
  	add(new Receiver("AEU",-1,2286324,52.6201,1.23469,0.015,
  			"East Anglia University, England,United Kingdom","ss","AEU",0,0));
  	// One of the few rows whose second int is not 2286324. It passes -1 and 1992023. Later
  	// examples of a changed second int include ANSS (1993001), ATX (1994365), BDN (1989365) and
  	// CVT (1995031). Any analysis comparing these ints therefore sees rows whose second value is
  	// below the common 2286324.
  	add(new Receiver("AFC",-1,1992023,37.2544,-3.545,1.49,
  			"Alfacar; Andaluc?a, Spain","ss","AFC",0,0));
  	add(new Receiver("AFFS",-1,2286324,23.92669,43.0005,1.09,
  			"`Afif, Saudi Arabia","ss","AFFS",0,0));
  	add(new Receiver("AFIF",-1,2286324,24.101,43.18,0.95,
  			"Afif, Saudi Arabia","ss","AFIF",0,0));
  	add(new Receiver("AFL",1988001,2286324,46.53,12.18,2.235,
  			"Alpe Faloria; Veneto, Italy","ss","AFL",0,0));
  	add(new Receiver("AFR",-1,2286324,-17.5383,-149.778,0.05,
  			"Afareaitu, Moorea,French Polynesia","ss","AFR",0,0));
  	add(new Receiver("AGG",-1,2286324,39.0222,22.3303,0.54,
  			"Agios Georgios; Stere? Ell?s, Greece","ss","AGG",0,0));
  	add(new Receiver("AGM",-1,2286324,47.08167,-69.02333,0.238,
  			"Allagash, Maine,U.S.A.","ss","AGM",0,0));
  	add(new Receiver("AGMN",-1,2286324,48.29775,-95.86189,0.3511,
  			"Agassiz Refuge, Minnesota,U.S.A.","ss","AGMN",0,0));
  	add(new Receiver("AGO",-1,2286324,46.0524,3.13106,0.523,
  			"Saint Agoulin, Auvergne,France","ss","AGO",0,0));
  	add(new Receiver("AGRA",-1,2286324,27.2305,77.94383,0.181292,
  			"Agra, Uttar Pradesh,India","ss","AGRA",0,0));
  	add(new Receiver("AGST",-1,2286324,37.25653,15.22714,0.07,
  			"Augusta-Monte Tauro, Sicily,Italy","ss","AGST",0,0));
  	add(new Receiver("AGT",-1,2286324,23.8833,91.25,0.017,
  			"Agartala; Tripura, India","ss","AGT",0,0));
  	add(new Receiver("AGU",-1,2286324,59.36,-153.431,1.226,
  			"Augustine-Summit, Alaska,U.S.A.","ss","AGU",0,0));
  	add(new Receiver("AHID",-1,2286324,42.76539,-111.10039,1.96,
  			"Auburn Hatchery, Idaho,U.S.A.","ss","AHID",0,0));
  	add(new Receiver("AIGLE",-1,2286324,46.34161,6.95336,0.8,
  			"Aigle, Switzerland","ss","AIGLE",0,0));
  	add(new Receiver("AIK",-1,2286324,38.02167,138.24333,0.035,
  			"Aikawa, Niigata,Japan","ss","AIK",0,0));
  	add(new Receiver("AJI",-1,2286324,35.045,139.0918,0.059,
  			"Ajiro2, Shizuoka,Japan","ss","AJI",0,0));
  	add(new Receiver("AJM",-1,2286324,26.47917,74.64306,0.54,
  			"Ajmer, Rajasthan,India","ss","AJM",0,0));
  	// Uses type code "ar" with a second name equal to its own name, "AKASG". In that it differs
  	// from ABK31, where an "ss" row named a separate "ar" row. Code that treats "ar" rows
  	// specially must handle both shapes.
  	add(new Receiver("AKASG",2002067,2286324,50.7012,29.2242,0.16,
  			"Malin, Ukraine","ar","AKASG",0,0));
  	add(new Receiver("AKH",-1,2286324,41.41003,43.49278,1.708,
  			"Akhalkalaki, Georgia","ss","AKH",0,0));
  	add(new Receiver("AKI",-1,2286324,39.71833,140.10167,0.01,
  			"Akita, Akita,Japan","ss","AKI",0,0));
  	add(new Receiver("AKL",-1,2286324,20.70283,77.01533,0.31,
  			"Akola, Maharashtra,India","ss","AKL",0,0));
  	add(new Receiver("AKMC",1998320,2286324,35.027,32.33,0.416,
  			"Akamas; Cyprus","ss","AKMC",0,0));
  	add(new Receiver("AKRG",-1,2286324,25.5032,30.4985,0.152,
  			"Al Kharijah, Egypt","ss","AKRG",0,0));
  	add(new Receiver("AKS",2003244,2286324,38.879,27.813,0.37,
  			"Akhisar; Turkey","ss","AKS",0,0));
  	add(new Receiver("AKT",1975294,2286324,41.48,47.73,1.2,
  			"Akhty; Dagestan, Russia","ss","AKT",0,0));
  	// AKTK and AKTO below share the same three doubles (50.4348, 58.0164, 0.379) and the same
  	// second int 2286324. They differ in first int (-1 here, 2005290 there), in name and in
  	// description text. Each reaches add under its own name.
  	add(new Receiver("AKTK",-1,2286324,50.4348,58.0164,0.379,
  			"Aktyubinsk, Kazakhstan","ss","AKTK",0,0));
  	add(new Receiver("AKTO",2005290,2286324,50.4348,58.0164,0.379,
  			"AKTYUBINSK,_KAZAKHSTAN","ss","AKTO",0,0));
  	add(new Receiver("AKU",1964213,2286324,65.6867,-18.1067,0.024,
  			"Akureyri; Iceland","ss","AKU",0,0));
  	add(new Receiver("AKUT",-1,2286324,54.13517,-165.77186,0.0192,
  			"Akutan, Alaska,U.S.A.","ss","AKUT",0,0));
  	add(new Receiver("ALB",1951001,2286324,49.2717,-124.83,0.025,
  			"Alberni; British Columbia, Canada","ss","ALB",0,0));
  	add(new Receiver("ALBI",-1,2286324,25.309,81.8085,0.107,
  			"Allahabad; Uttar Pradesh, India","ss","ALBI",0,0));
  	add(new Receiver("ALE",-1,2286324,82.503,-62.35,0.065,
  			"Alert, Northwest Territories,Canada","ss","ALE",0,0));
  	add(new Receiver("ALFC",1998320,2286324,35.157,32.599,0.52,
  			"Alevga; Cyprus","ss","ALFC",0,0));
  	add(new Receiver("ALGO",-1,2286324,45.95442,-78.05092,0.235,
  			"Algonquin Park, Ontario,Canada","ss","ALGO",0,0));
  	add(new Receiver("ALJ",-1,2286324,36.52986,-5.64939,0.427,
  			"Aljibe, Spain","ss","ALJ",0,0));
  	add(new Receiver("ALL",-1,2286324,54.7,110.76667,0.685261,
  			"Alla, Buryatiya,Russia","ss","ALL",0,0));
  	add(new Receiver("ALLY",-1,2286324,41.64919,-80.14481,0.39,
  			"Alegheny College, Pennsylvania,U.S.A.","ss","ALLY",0,0));
  	add(new Receiver("ALM",-1,2286324,36.85253,-2.45978,0.065,
  			"Almeria, Spain","ss","ALM",0,0));
  	add(new Receiver("ALMAR",2004209,2286324,46.582738,96.408164,1.8605,
  			"Altai,_Mongolia","ar","ALMAR",0,0));
  	add(new Receiver("ALME",1988001,2286324,9.43,42.04,2.133,
  			"Alemaya; Ethiopia","ss","ALME",0,0));
  	add(new Receiver("ALMR",-1,2286324,39.1555,-8.57683,0.165,
  			"Almeirim, Portugal","ss","ALMR",0,0));
  	add(new Receiver("ALN",1989152,2286324,40.8972,26.0456,0.11,
  			"Alexandro?polis","ss","ALN",0,0));
  	add(new Receiver("ALOA",-1,2286324,-10.2983,150.377,0.01,
  			"Alotau, Papua New Guinea","ss","ALOA",0,0));
  	add(new Receiver("ALOJ",-1,2286324,37.109,-4.105,1.34,
  			"Loja; Andaluc?a, Spain","ss","ALOJ",0,0));
  	add(new Receiver("ALP",1979001,2286324,42.7803,13.5761,1.37,
  			"Ascoli Piceno (Monte Piselli); Abruzzo, Italy","ss","ALP",0,0));
  	add(new Receiver("ALQ",1961321,2286324,34.9425,-106.4575,1.849,
  			"Albuquerque; New Mexico, U.S.A.","ss","ALQ",0,0));
  	add(new Receiver("ALT",1973001,2286324,39.0552,30.1103,1.06,
  			"Altintas; Turkey","ss","ALT",0,0));
  	add(new Receiver("ALU",1957001,2286324,44.682,34.403,0.061,
  			"Alushta; Ukraine","ss","ALU",0,0));
  	add(new Receiver("ALWS",-1,2286324,29.31031,35.065,1.04387,
  			"Ilw as Safayhah, Saudi Arabia","ss","ALWS",0,0));
  	add(new Receiver("AMAG",-1,2286324,30.643,33.2083,0.601,
  			"Maghara, Egypt","ss","AMAG",0,0));
  	add(new Receiver("AML",-1,2286324,42.13111,73.69411,3.4,
  			"Almayashu, Kyrgyzstan","ss","AML",0,0));
  	// Passes a sixth-position double of 0.0002, much smaller than its neighbours' values. The
  	// later row BAR+I, with the same description "Indian network", passes a similarly small
  	// 0.0003. Consumers of that value must accept magnitudes this close to zero.
  	add(new Receiver("AMRI",-1,2286324,31.6326,74.817,0.0002,
  			"Indian network","ss","AMRI",0,0));
  	add(new Receiver("AMTX",-1,2286324,34.88367,-101.68083,1.01,
  			"Amarillo, Texas,U.S.A.","ss","AMTX",0,0));
  	// The AN series shows plain string ordering of names: AN1, AN10, AN11 and AN12 come before
  	// AN4, AN7 and AN8 because the second character after "AN" is compared first and '1' (0x31) is
  	// below '4' (0x34). Any code that sorts by name will order them the same way.
  	add(new Receiver("AN1",-1,2286324,40.47917,-84.13083,0.323,
  			"Anna, Ohio,U.S.A.","ss","AN1",0,0));
  	add(new Receiver("AN10",-1,2286324,40.47278,-84.47,0.297,
  			"Anna, Ohio,U.S.A.","ss","AN10",0,0));
  	add(new Receiver("AN11",-1,2286324,40.56389,-84.68028,0.267,
  			"Anna, Ohio,U.S.A.","ss","AN11",0,0));
  	add(new Receiver("AN12",-1,2286324,40.92139,-84.18222,0.226,
  			"Anna, Ohio,U.S.A.","ss","AN12",0,0));
  	add(new Receiver("AN4",-1,2286324,40.22194,-83.89778,0.346,
  			"Anna, Ohio,U.S.A.","ss","AN4",0,0));
  	add(new Receiver("AN7",-1,2286324,40.82333,-83.86,0.281,
  			"Anna, Ohio,U.S.A.","ss","AN7",0,0));
  	add(new Receiver("AN8",-1,2286324,40.24444,-84.28639,0.302,
  			"Anna, Ohio,U.S.A.","ss","AN8",0,0));
  	add(new Receiver("ANM",-1,2286324,64.5655,-165.372,0.33,
  			"Nome, Alaska,U.S.A.","ss","ANM",0,0));
  	add(new Receiver("ANMO",1989241,2286324,34.94591,-106.4572,1.82,
  			"Albuquerque, New Mexico, USA","ss","ANMO",0,0));
  	add(new Receiver("ANN",1968001,2286324,44.8,37.433,0.035,
  			"Anapa; Krasnodarskiy Kray, Russia","ss","ANN",0,0));
  	add(new Receiver("ANP",-1,2286324,25.1865,121.52,0.826,
  			"Anpu, Taiwan region","ss","ANP",0,0));
  	add(new Receiver("ANR",1929001,2286324,40.755,72.36,0.494,
  			"Andijon (Andizhan); Uzbekistan","ss","ANR",0,0));
  	// Passes 1980315 and 1993001, so its second int is well below the common 2286324 and its first
  	// int is below its second. Rows like this give the on/off analysis in main distinct ranges to
  	// work with, in contrast to the -1 and 2286324 pair used by most neighbours.
  	add(new Receiver("ANSS",1980315,1993001,64.783,177.583,0.02,
  			"Anadyr - old, Russia","ss","ANSS",0,0));
  	add(new Receiver("ANT",1948001,2286324,-23.705,-70.4153,0.08,
  			"Antofagasta; Antofagasta, Chile","ss","ANT",0,0));
  	add(new Receiver("ANTB",-1,2286324,36.8998,30.6538,0.02,
  			"Antalya, Turkey","ss","ANTB",0,0));
  	add(new Receiver("ANTO",1978213,2286324,39.8689,32.7936,0.883,
  			"Ankara; Turkey","ss","ANTO",0,0));
  	add(new Receiver("ANTZ",-1,2286324,28.4747,-9.85472,0.3,
  			"Aouinet Torkoz, Morocco","ss","ANTZ",0,0));
  	// Passes exactly the same three doubles (64.5655, -165.372, 0.33) and the same ints as ANM
  	// above. Only the names and descriptions differ. If anything downstream compared rows by those
  	// doubles alone, it could not tell the two apart.
  	add(new Receiver("ANV",-1,2286324,64.5655,-165.372,0.33,
  			"Anvil Mountain, Alaska,U.S.A.","ss","ANV",0,0));
  	add(new Receiver("ANWB",-1,2286324,17.66853,-61.78556,0.039,
  			"Willy Bob, Barbuda","ss","ANWB",0,0));
  	add(new Receiver("AOI",-1,2286324,43.55,13.602,0.53,
  			"Ancona (Monte Conero); Marche, Italy","ss","AOI",0,0));
  	add(new Receiver("AOM",-1,2286324,40.81667,140.78333,0.005,
  			"Aomori, Aomori,Japan","ss","AOM",0,0));
  	add(new Receiver("AOMJ",-1,2286324,40.56,140.373,0.008,
  			"Aomori 2, Aomori,Japan","ss","AOMJ",0,0));
  	add(new Receiver("AOPR",-1,2286324,18.3466,-66.7539,0.355,
  			"Arecibo Observatory, Puerto Rico","ss","AOPR",0,0));
  	add(new Receiver("AOS",-1,2286324,39.17028,23.88,0.2,
  			"Alonnisos, Greece","ss","AOS",0,0));
  	add(new Receiver("APA",-1,2286324,67.56889,33.405,0.182,
  			"Apatity, Murmanskaya Oblast',Russia","ss","APA",0,0));
  	// Passes "APAES" as its second name although its own name is APA0, and no row named APAES is
  	// added in this method. Code that follows a second name to another entry therefore can't
  	// assume that entry exists in the container.
  	add(new Receiver("APA0",1992245,2286324,67.6061,32.9931,0.2,
  			"Apatity Array Site A0","ss","APAES",0,0));
  	add(new Receiver("APAE",-1,2286324,52.3006,1.4782,0.058,
  			"Packway, England,United Kingdom","ss","APAE",0,0));
  	add(new Receiver("APE",1975305,2286324,37.0689,25.5306,0.62,
  			"Apeiranthos of Naxos; N?tion Aiya?on, Greece","ss","APE",0,0));
  	add(new Receiver("APHE",-1,2286324,36.952,-3.688,1.36,
  			"Pico Herrero; Andaluc?a, Spain","ss","APHE",0,0));
  	add(new Receiver("APL",-1,2286324,46.9496,8.24281,0.88,
  			"Alpnach, Switzerland","ss","APL",0,0));
  	// APO and APP below differ only in name and second name. Both pass -1 and 2286324, doubles
  	// 60.539, 13.928 and 0.34, the description "Appelbo, Sweden" and type "ss". They remain two
  	// separate Receivers handed to add.
  	add(new Receiver("APO",-1,2286324,60.539,13.928,0.34,
  			"Appelbo, Sweden","ss","APO",0,0));
  	add(new Receiver("APP",-1,2286324,60.539,13.928,0.34,
  			"Appelbo, Sweden","ss","APP",0,0));
  	add(new Receiver("APPI",2003316,2286324,46.4787,11.2281,1.056,
  			"Appiano","ss","APPI",0,0));
  	add(new Receiver("APRS",-1,2286324,24.3718,30.7126,0.184,
  			"Egypt","ss","APRS",0,0));
  	add(new Receiver("APYP",-1,2286324,17.862,121.243,0.05,
  			"Conner; Luzon, Philippines","ss","APYP",0,0));
  	add(new Receiver("AQBJ",1989296,2286324,29.728,35.05,0.17,
  			"Al `Aqabah; Jordan","ss","AQBJ",0,0));
  	add(new Receiver("AQU",-1,2286324,42.35389,13.40194,0.729,
  			"L'Aquila, Italy","ss","AQU",0,0));
  	add(new Receiver("ARBF",-1,2286324,43.49167,5.3325,0.185,
  			"Arbois, Provence-Cote d'Azur,France","ss","ARBF",0,0));
  	add(new Receiver("ARCES",1987273,2286324,69.5348,25.5057,0.403,
  			"ARCESS Array, Norway","ar","ARCES",0,0));
  	add(new Receiver("ARE",1959060,2286324,-16.4621,-71.4913,2.452,
  			"Arequipa (Characato); Peru","ss","ARE",0,0));
  	add(new Receiver("ARG",1966191,2286324,36.2161,28.1261,0.17,
  			"Arkhangelos; N?tion Aiya?on, Greece","ss","ARG",0,0));
  	add(new Receiver("ARH",-1,2286324,45.0097,1.31167,0.32,
  			"Archignac, Aquitaine,France","ss","ARH",0,0));
  	add(new Receiver("ARMT",-1,2286324,40.56561,28.86161,0.418,
  			"Armutlu, Turkey","ss","ARMT",0,0));
  	add(new Receiver("ARN",-1,2286324,37.34933,-121.53267,0.628,
  			"Tamarack Ranch, California,U.S.A.","ss","ARN",0,0));
  	add(new Receiver("ARO",-1,2286324,11.527,42.8462,0.68,
  			"Arta Observatory, Djibouti","ss","ARO",0,0));
  	add(new Receiver("ARQ",-1,2286324,23.3366,56.5219,0.4,
  			"Araqi, Oman","ss","ARQ",0,0));
  	add(new Receiver("ARS",-1,2286324,51.92028,102.42333,0.97,
  			"Arshan, Irkutskaya Oblast',Russia","ss","ARS",0,0));
  	add(new Receiver("ARSA",-1,2286324,47.25053,15.52319,0.577,
  			"Arzberg, Austria","ss","ARSA",0,0));
  	add(new Receiver("ARSS",1998138,2286324,25.881,43.2365,0.72,
  			"Ar Rass; Saudi Arabia","ss","ARSS",0,0));
  	add(new Receiver("ARTJ",1987001,2286324,32.2467,36.8283,1.058,
  			"Al Aritein; Jordan","ss","ARTJ",0,0));
  	add(new Receiver("ARTV",-1,2286324,41.1849,41.9283,2.034,
  			"Artvin, Turkey","ss","ARTV",0,0));
  	add(new Receiver("ARU",1971082,2286324,56.4302,58.5625,0.25,
  			"Arti, Russia","ss","ARU",0,0));
  	add(new Receiver("ARUT",-1,2286324,37.788,-113.44,1.646,
  			"Antelope Range, Utah,U.S.A.","ss","ARUT",0,0));
  	add(new Receiver("ARV",-1,2286324,43.49767,12.94103,0.459,
  			"Arcevia, Italy","ss","ARV",0,0));
  	add(new Receiver("ARVC",-1,2286324,35.1272,-118.829,0.268,
  			"Arvin, California,U.S.A.","ss","ARVC",0,0));
  	// Passes a negative sixth-position double, -0.119982. Several later rows also do, such as BBSR
  	// (-0.0254), BRL (-0.068), BRW (-0.02298) and the BSO rows (down to -4.011). That value is not
  	// restricted to positive numbers in this data.
  	add(new Receiver("ARVI",-1,2286324,30.64,35.187,-0.119982,
  			"'Arava Valley (`En Yahav); Israel","ss","ARVI",0,0));
  	add(new Receiver("ASA",-1,2286324,43.77,142.373,0.112,
  			"Asahikawa, Kamikawa,Japan","ss","ASA",0,0));
  	add(new Receiver("ASAJ",-1,2286324,44.1165,142.59683,0.22,
  			"Asahikawa, Kamikawa,Japan","ss","ASAJ",0,0));
  	add(new Receiver("ASAO",-1,2286324,34.548,50.02531,2.217,
  			"Ashtian, Iran","ss","ASAO",0,0));
  	add(new Receiver("ASAR",1982048,2286324,-23.665134,133.905261,0.6273,
  			"Alice_Springs_Array,_Australia","ar","ASAR",0,0));
  	add(new Receiver("ASCN",-1,2286324,-7.93269,-14.36011,0.173,
  			"Ascension, Ascension","ss","ASCN",0,0));
  	add(new Receiver("ASF",2002099,2286324,32.1723,36.8972,0.937,
  			"TEL AL ASFAR","ss","ASF",0,0));
  	add(new Receiver("ASH",1947001,2286324,37.95,58.35,0.22,
  			"Ashgabat (Ashkhabad); Turkmenistan","ss","ASH",0,0));
  	add(new Receiver("ASHO",-1,2286324,24.6839,56.0583,0.546,
  			"Ashiyiah, Oman","ss","ASHO",0,0));
  	add(new Receiver("ASK",1983001,2286324,60.483,5.195,0.05,
  			"Ask?y; Norway","ss","ASK",0,0));
  	add(new Receiver("ASMO",-1,2286324,37.358,-3.743,1.17,
  			"Sierra Morrones; Andaluc?a, Spain","ss","ASMO",0,0));
  	add(new Receiver("ASOR",-1,2286324,28.75583,77.77222,0.183451,
  			"Ausora, Uttar Pradesh,India","ss","ASOR",0,0));
  	add(new Receiver("ASP",-1,2286324,-23.6833,133.897,0.6,
  			"Alice Springs, Northern Territory,Australia","ss","ASP",0,0));
  	add(new Receiver("ASR",-1,2286324,46.1507,-121.593,1.28,
  			"Mount Adams--Stagman Ridge, Washington,U.S.A.","ss","ASR",0,0));
  	add(new Receiver("ASS",-1,2286324,43.06297,12.65175,0.805,
  			"Assisi, Italy","ss","ASS",0,0));
  	add(new Receiver("ASU",-1,2286324,33.4163,-111.935,0.354,
  			"Arizona State University, Arizona,U.S.A.","ss","ASU",0,0));
  	add(new Receiver("ASUT",-1,2286324,27.3967,31.5626,0.237,
  			"Egypt","ss","ASUT",0,0));
  	add(new Receiver("ASW",1975274,2286324,24.0782,32.8888,0.132,
  			"Aswan; Egypt","ss","ASW",0,0));
  	add(new Receiver("ATA",-1,2286324,11.4537,43.2052,0.05,
  			"Atar, Djibouti","ss","ATA",0,0));
  	add(new Receiver("ATAH",-1,2286324,-7.13506,-78.39445,3.165,
  			"Atahualpa, Peru","ss","ATAH",0,0));
  	add(new Receiver("ATD",1993188,2286324,11.53,42.847,0.61,
  			"Arta Cave, Djibouti","ss","ATD",0,0));
  	add(new Receiver("ATE",-1,2286324,43.0858,-0.70033,0.48,
  			"Arette, Aquitaine,France","ss","ATE",0,0));
  	add(new Receiver("ATEJ",-1,2286324,36.915,-4.014,1.48,
  			"Tejeda; Andaluc?a, Spain","ss","ATEJ",0,0));
  	add(new Receiver("ATG",1994167,2286324,-18.879,46.188,1.52,
  			"Ambohiby; Madagascar","ss","ATG",0,0));
  	// Passes 1892001 as its first int, smaller than the values used by rows such as CLE (1904001),
  	// CNN (1927001) and ANR (1929001). Any ordering or range computed over first ints can
  	// therefore reach back this far.
  	add(new Receiver("ATH",1892001,2286324,37.9722,23.7167,0.095,
  			"Athens Observatory; Attik?, Greece","ss","ATH",0,0));
  	add(new Receiver("ATKO",-1,2286324,48.82311,-91.60044,0.382,
  			"Atikokan Iron Mine, Ontario,Canada","ss","ATKO",0,0));
  	add(new Receiver("ATN",-1,2286324,38.15947,15.46472,1.13,
  			"Antennamare, Sicily,Italy","ss","ATN",0,0));
  	add(new Receiver("ATPA",-1,2286324,40.57672,-75.58861,0.061,
  			"Allentown, Pennsylvania,U.S.A.","ss","ATPA",0,0));
  	// Another "ar" row whose second name repeats its own name. Its first int 1965256 and its
  	// doubles are given with more decimal places (52.881895, 173.170375, 0.1613) than most "ss"
  	// rows. Precision varies by row, and Receiver receives the doubles exactly as written.
  	add(new Receiver("ATTU",1965256,2286324,52.881895,173.170375,0.1613,
  			"Attu_Island,_Alaska","ar","ATTU",0,0));
  	// Passes -1 as the first int together with 1994365 as the second. So a row can combine the -1
  	// first int used by most rows with a second int other than 2286324. AFC above and BDN below
  	// follow the same pattern.
  	add(new Receiver("ATX",-1,1994365,30.3144,-97.8667,0.28,
  			"Austin; Texas, U.S.A.","ss","ATX",0,0));
  	add(new Receiver("ATZ",1986148,2286324,32.8216,35.2697,0.51,
  			"Mount Atzmon; Israel","ss","ATZ",0,0));
  	add(new Receiver("AUE",-1,2286324,59.359,-153.372,0.172,
  			"Augustine Island, Alaska,U.S.A.","ss","AUE",0,0));
  	add(new Receiver("AUH",-1,2286324,59.3639,-153.443,0.89,
  			"Augustine H, Alaska,U.S.A.","ss","AUH",0,0));
  	add(new Receiver("AUI",-1,2286324,59.3352,-153.427,0.293,
  			"Augustine Island, Alaska,U.S.A.","ss","AUI",0,0));
  	add(new Receiver("AUL",-1,2286324,59.3822,-153.435,0.36,
  			"Augustine Lava, Alaska,U.S.A.","ss","AUL",0,0));
  	add(new Receiver("AUP",-1,2286324,59.3623,-153.421,1.033,
  			"Augustine Pinnacle, Alaska,U.S.A.","ss","AUP",0,0));
  	add(new Receiver("AURF",-1,2286324,43.8873,7.3275,1.04,
  			"Auriere; Provence-C?te d'Azur, France","ss","AURF",0,0));
  	add(new Receiver("AUTN",1977121,2286324,43.9955,7.4275,2.065,
  			"L'Aution; Provence-C?te d'Azur, France","ss","AUTN",0,0));
  	add(new Receiver("AUW",-1,2286324,59.3701,-153.471,0.276,
  			"Augustine West, Alaska,U.S.A.","ss","AUW",0,0));
  	add(new Receiver("AVE",-1,2286324,33.2981,-7.41333,0.23,
  			"Averroes, Morocco","ss","AVE",0,0));
  	add(new Receiver("AVF",-1,2286324,46.7906,3.35264,0.225,
  			"Avril sur Loire, Bourgogne,France","ss","AVF",0,0));
  	add(new Receiver("AVNT",-1,2286324,38.7794,34.8553,1.584,
  			"Avonos, Turkey","ss","AVNT",0,0));
  	add(new Receiver("AVY",-1,2286324,-18.92789,47.73761,1.807,
  			"Angavokely, Madagascar","ss","AVY",0,0));
  	add(new Receiver("AWBH",-1,2286324,28.321,28.904,0.191,
  			"Egypt","ss","AWBH",0,0));
  	add(new Receiver("AWH",-1,2286324,52.63,0.95111,0.06,
  			"Whinburgh, England,United Kingdom","ss","AWH",0,0));
  	add(new Receiver("AXX",-1,2286324,40.5146,95.8005,1.195,
  			"Anxi, Gansu province, China","ss","AXX",0,0));
  	add(new Receiver("AYAN",-1,2286324,28.48217,77.12667,0.241835,
  			"Aya Nagar, Delhi,India","ss","AYAN",0,0));
  	add(new Receiver("AYDN",-1,2286324,37.6608,27.8792,0.716,
  			"Tasoluk, Turkey","ss","AYDN",0,0));
  	add(new Receiver("AYN",1986001,2286324,28.866,36.001,0.77,
  			"Al `Uyaynah; Saudi Arabia","ss","AYN",0,0));
  	add(new Receiver("AYT",-1,2286324,29.7044,31.1529,0.145,
  			"Al `Ayyat, Egypt","ss","AYT",0,0));
  	add(new Receiver("AYUS",-1,2286324,28.18889,35.26889,0.533647,
  			"`Aynunah, Saudi Arabia","ss","AYUS",0,0));
  	add(new Receiver("AYVA",-1,2286324,39.3083,26.6903,0.082,
  			"Ayvalik, Turkey","ss","AYVA",0,0));
  	add(new Receiver("AZI",1987001,2286324,41.9884,13.4357,0.693386,
  			"Avezzano; Abruzzo, Italy","ss","AZI",0,0));
  	add(new Receiver("AZU",-1,2286324,7.79167,-80.274,0.014,
  			"Azuero, Panama","ss","AZU",0,0));
  	add(new Receiver("B13A",-1,2286324,48.3739,-114.4676,0.933,
  			"Whitefish, Montana,U.S.A.","ss","B13A",0,0));
  	add(new Receiver("B14A",-1,2286324,48.3609,-113.2729,1.529,
  			"Larch Ranch, East Glacier, Montana,U.S.A.","ss","B14A",0,0));
  	add(new Receiver("B15A",-1,2286324,48.3129,-112.5619,1.222,
  			"Maple Ranch, Valier, Montana,U.S.A.","ss","B15A",0,0));
  	add(new Receiver("B20A",-1,2286324,48.4389,-108.0209,0.827,
  			"Oak Farm, Malta, Montana,U.S.A.","ss","B20A",0,0));
  	add(new Receiver("BAB",-1,2286324,30.1214,-2.18611,0.500968,
  			"Beni-Abbes, Algeria","ss","BAB",0,0));
  	add(new Receiver("BAC",1942359,2286324,46.5667,26.9,0.167,
  			"Bacau; Romania","ss","BAC",0,0));
  	add(new Receiver("BACM",-1,2286324,44.27833,10.07217,0.49,
  			"Italy","ss","BACM",0,0));
  	add(new Receiver("BAD",1977126,2286324,46.2367,13.2433,0.64,
  			"Bernadia; Friuli-Venezia Giulia, Italy","ss","BAD",0,0));
  	add(new Receiver("BADA",1986001,2286324,28.566,34.962,0.495,
  			"Al Bad`; Saudi Arabia","ss","BADA",0,0));
  	add(new Receiver("BADI",2004212,2286324,43.5097,12.2443,0.43,
  			"Badiali","ss","BADI",0,0));
  	add(new Receiver("BADT",-1,2286324,40.85233,29.1175,0.175,
  			"Buyukada, Turkey","ss","BADT",0,0));
  	add(new Receiver("BAF",-1,2286324,47.8347,6.99528,1.0,
  			"Belacker, Alsace,France","ss","BAF",0,0));
  	add(new Receiver("BAG",-1,2286324,16.4108,120.58,1.507,
  			"Baguio City, Luzon,Philippines","ss","BAG",0,0));
  	add(new Receiver("BAI",-1,2286324,41.107,16.879,0.015,
  			"Bari, Puglia, Italy","ss","BAI",0,0));
  	add(new Receiver("BAIF",-1,2286324,50.05917,4.20778,0.215,
  			"Baives, Nord-Pas-de-Calais,France","ss","BAIF",0,0));
  	add(new Receiver("BAK",-1,2286324,40.372,49.818,0.083,
  			"Baki, Azerbaijan","ss","BAK",0,0));
  	add(new Receiver("BAL",-1,2286324,-30.6065,116.70717,0.3,
  			"Ballidu, Western Australia,Australia","ss","BAL",0,0));
  	add(new Receiver("BALB",2001226,2286324,39.64,27.88,0.12,
  			"Balikesir; Turkey","ss","BALB",0,0));
  	add(new Receiver("BALM",-1,2286324,61.0362,-142.345,1.3,
  			"Baldy, Alaska,U.S.A.","ss","BALM",0,0));
  	add(new Receiver("BALP",-1,2286324,15.741,121.576,0.05,
  			"Baler; Luzon, Philippines","ss","BALP",0,0));
  	add(new Receiver("BALST",-1,2286324,47.33578,7.69498,0.908,
  			"Balsthal, Switzerland","ss","BALST",0,0));
  	add(new Receiver("BALT",1994152,2286324,41.5342,33.3858,1.746,
  			"Daday; Turkey","ss","BALT",0,0));
  	add(new Receiver("BAN",-1,2286324,51.1717,-115.558,1.5,
  			"Banff, Alberta,Canada","ss","BAN",0,0));
  	add(new Receiver("BANO",-1,2286324,45.01983,-77.92803,0.36,
  			"Bancroft, Ontario,Canada","ss","BANO",0,0));
  	add(new Receiver("BANOM",-1,2286324,25.9233,56.2996,0.504,
  			"Banah, Oman","ss","BANOM",0,0));
  	add(new Receiver("BAO",1971001,2286324,-15.6349,-47.9915,1.211,
  			"Brasilia Array; Distrito Federal, Brazil","ar","BAO",0,0));
  	add(new Receiver("BAR",-1,2286324,32.68006,-116.67214,0.496,
  			"Barrett, California,U.S.A.","ss","BAR",0,0));
  	// Name contains a + sign ("BAR+I"), and the second name repeats it exactly. The key listing in
  	// main prints it as 'BAR+I' with no escaping. Other names with + in this method include BRI+E,
  	// BTO+C, CAD+C, CNL+C, CNS1+C and DUL+C.
  	add(new Receiver("BAR+I",-1,2286324,22.0325,74.917,0.0003,
  			"Indian network","ss","BAR+I",0,0));
  	add(new Receiver("BARS",1997365,2286324,42.82,21.825,0.720426,
  			"Barje; Srbija, Serbia and Montenegro","ss","BARS",0,0));
  	add(new Receiver("BATG",-1,2286324,47.2767,-66.0599,0.336,
  			"Bathurst, New Brunswick, Canada","ss","BATG",0,0));
  	add(new Receiver("BAUV",-1,2286324,8.9433,-68.0415,0.106,
  			"El Ba?l; Venezuela","ss","BAUV",0,0));
  	add(new Receiver("BAYN",1995001,2286324,29.47,81.2,3.05,
  			"Bayana; Nepal","ss","BAYN",0,0));
  	add(new Receiver("BBB",-1,2286324,52.1847,-128.113,0.014,
  			"Bella Bella, British Columbia,Canada","ss","BBB",0,0));
  	add(new Receiver("BBGH",-1,2286324,13.14336,-59.55878,0.18,
  			"Gun Hill, Caribbean Sea","ss","BBGH",0,0));
  	add(new Receiver("BBL",-1,2286324,15.52619,-61.46997,0.365,
  			"Barber's Block, Dominica","ss","BBL",0,0));
  	add(new Receiver("BBLS",1997365,2286324,43.868,19.41,1.14118,
  			"Bajina Basta - Lazici","ss","BBLS",0,0));
  	add(new Receiver("BBO1",-1,2286324,54.7367,-3.2464,0.209,
  			"Bothel, Scotland,United Kingdom","ss","BBO1",0,0));
  	add(new Receiver("BBOO",-1,2286324,-32.8102,136.0588,0.321,
  			"Buckleboo, South Australia,Australia","ss","BBOO",0,0));
  	add(new Receiver("BBP",-1,2286324,20.4411,121.964,0.04,
  			"Basco, Batan Islands,Philippines","ss","BBP",0,0));
  	add(new Receiver("BBRC",-1,2286324,34.26231,-116.92075,2.069,
  			"Big Bear Sol-Obs, California,U.S.A.","ss","BBRC",0,0));
  	add(new Receiver("BBS",-1,2286324,47.4644,7.5092,0.7,
  			"Basel-Blauen, Switzerland","ss","BBS",0,0));
  	add(new Receiver("BBSP",-1,2286324,13.10447,-59.45789,0.035,
  			"Saint Philip, Barbados","ss","BBSP",0,0));
  	add(new Receiver("BBSR",-1,2286324,32.37119,-64.69619,-0.0254,
  			"BB Station, Bermuda","ss","BBSR",0,0));
  	add(new Receiver("BBTK",-1,2286324,39.8422,32.7603,1.2,
  			"Belbasi; Turkey","ss","BBTK",0,0));
  	add(new Receiver("BBTS",-1,2286324,14.66133,-16.53322,0.061284,
  			"Babate, Senegal","ss","BBTS",0,0));
  	// Combines a first int of 1986001 with a negative sixth-position double (-0.009642). BEE, BJA
  	// and BRF nearby share the first int 1986001, and BJA and BRF also pass negative values in
  	// that position.
  	add(new Receiver("BBU",1986001,2286324,26.215,50.4567,-0.009642,
  			"Al Budayyi`; Bahrain","ss","BBU",0,0));
  	add(new Receiver("BC3",1991128,2286324,33.65515,-115.45366,1.137,
  			"Big Chuckawalla Mtns, Desert Center, CA, USA","ss","BC3",0,0));
  	add(new Receiver("BCAO",-1,2286324,4.43333,18.5353,0.336,
  			"Bangui, Central African Republic","ss","BCAO",0,0));
  	add(new Receiver("BCAR",1964092,2286324,63.065833,-141.7825,0.8469,
  			"Beaver_Creek,_Alaska:_Array","ar","BCAR",0,0));
  	add(new Receiver("BCG",-1,2286324,16.085,-61.6197,0.442,
  			"Bois Riant Capesterre; Guadeloupe","ss","BCG",0,0));
  	add(new Receiver("BCH",-1,2286324,35.185,-120.084,1.14,
  			"Branch Mountain, California,U.S.A.","ss","BCH",0,0));
  	add(new Receiver("BCH1",-1,2286324,39.7933,78.7825,1.14,
  			"Beizha Shuiguan, Xinjiang, China","ss","BCH1",0,0));
  	add(new Receiver("BCI",-1,2286324,42.3666,20.0675,0.5,
  			"Bajram Curri; Albania","ss","BCI",0,0));
  	add(new Receiver("BCIP",-1,2286324,9.16647,-79.83733,0.061,
  			"Isla Barro Colorado, Central America","ss","BCIP",0,0));
  	add(new Receiver("BCK",1973001,2286324,37.4608,30.589,0.86,
  			"Bucak; Turkey","ss","BCK",0,0));
  	add(new Receiver("BCLA",-1,2286324,50.4196,5.3029,0.235,
  			"Clavier, Belgium","ss","BCLA",0,0));
  	add(new Receiver("BCN",-1,2286324,35.9808,-114.834,0.776,
  			"Boulder City, Nevada,U.S.A.","ss","BCN",0,0));
  	add(new Receiver("BCP",-1,2286324,16.418,120.61,1.5,
  			"Baguio City; Luzon, Philippines","ss","BCP",0,0));
  	add(new Receiver("BCPM",1979188,2286324,59.9533,-139.635,0.396,
  			"Bancas Point; Southeastern Alaska, Alaska, U.S.A.","ss","BCPM",0,0));
  	add(new Receiver("BDAS",-1,2286324,28.43,35.1,0.53,
  			"Al Bad`, Saudi Arabia","ss","BDAS",0,0));
  	add(new Receiver("BDBC",-1,2286324,56.1742,-122.282,0.7,
  			"Bennett Dam, British Columbia,Canada","ss","BDBC",0,0));
  	add(new Receiver("BDF",-1,2286324,-15.6638,-47.9033,1.26,
  			"Brasilia (W), Distrito Federal,Brazil","ss","BDF",0,0));
  	add(new Receiver("BDFB",1993189,2286324,-15.641797,-48.01483,1.1987,
  			"BRASILIA,_Brazil","ss","BDFB",0,0));
  	add(new Receiver("BDH",1978323,2286324,13.203,-59.589,0.308,
  			"Highclere; Barbados","ss","BDH",0,0));
  	add(new Receiver("BDHA",-1,2286324,13.975,45.567,2.0,
  			"Al Bayda', Yemen","ss","BDHA",0,0));
  	add(new Receiver("BDI",-1,2286324,44.0625,10.59694,0.83,
  			"Bagni Di Lucca, Italy","ss","BDI",0,0));
  	add(new Receiver("BDN",-1,1989365,53.9,110.1,1.0,
  			"Bodon; Buryatiya, Russia","ss","BDN",0,0));
  	add(new Receiver("BDRM",-1,2286324,37.0653,27.4442,0.368,
  			"Kayabasi, Turkey","ss","BDRM",0,0));
  	add(new Receiver("BDT",-1,2286324,17.2443,99.003,0.288368,
  			"Bhumibol Dam; Thailand","ss","BDT",0,0));
  	// Passes 1982359 and 2003153, one of the rows with a second int below 2286324. BUM, further
  	// down, uses 2003153 as its first int, so the two rows share a value at opposite positions.
  	// BEY and BRY share this row's first int 1982359.
  	add(new Receiver("BDV",1982359,2003153,42.2834,18.8279,0.385,
  			"Budva","ss","BDV",0,0));
  	add(new Receiver("BDW",-1,2286324,42.7762,-109.568,2.19,
  			"Boulder, Wyoming,U.S.A.","ss","BDW",0,0));
  	add(new Receiver("BEBN",-1,2286324,50.7965,5.6772,0.08,
  			"Eben Emael, Belgium","ss","BEBN",0,0));
  	add(new Receiver("BEC",-1,2286324,32.37944,-64.68111,0.041,
  			"Bermuda--Columbia, Bermuda","ss","BEC",0,0));
  	add(new Receiver("BEE",1986001,2286324,26.0167,50.5217,0.014228,
  			"Al Areen; Bahrain","ss","BEE",0,0));
  	add(new Receiver("BEI",-1,2286324,42.1167,-111.782,1.859,
  			"Bear River Range, Idaho,U.S.A.","ss","BEI",0,0));
  	add(new Receiver("BEKR",-1,2286324,39.86669,-120.35861,1.743,
  			"Beckwourth, California,U.S.A.","ss","BEKR",0,0));
  	add(new Receiver("BELC",-1,2286324,34.00061,-115.99819,1.388,
  			"Belle Mtn., California,U.S.A.","ss","BELC",0,0));
  	add(new Receiver("BEO",-1,2286324,44.8093,20.47142,0.129,
  			"Beograd, Serbia","ss","BEO",0,0));
  	add(new Receiver("BER",-1,2286324,60.38381,5.33389,0.05,
  			"Bergen, Norway","ss","BER",0,0));
  	add(new Receiver("BERA",-1,2286324,40.7027,19.9494,0.1,
  			"Berat; Albania","ss","BERA",0,0));
  	add(new Receiver("BERF",-1,2286324,43.313,5.69069,1.03,
  			"Bertagne, Provence-Cote d'Azur,France","ss","BERF",0,0));
  	add(new Receiver("BERN",-1,2286324,50.23214,12.51175,0.635,
  			"Bernov, Czech Republic","ss","BERN",0,0));
  	add(new Receiver("BERNI",-1,2286324,46.4132,10.02207,2.31,
  			"Berninapass, Switzerland","ss","BERNI",0,0));
  	add(new Receiver("BEST",2003275,2286324,37.8911,41.27,0.959,
  			"Besiri","ss","BEST",0,0));
  	add(new Receiver("BEU",-1,2286324,48.5838,9.4153,0.446,
  			"Beuren, Baden-Wurttemberg,Germany","ss","BEU",0,0));
  	add(new Receiver("BEY",1982359,2286324,42.8717,19.8981,0.945,
  			"Berane (Ivangrad)","ss","BEY",0,0));
  	add(new Receiver("BFD",-1,2286324,-37.1761,142.544,0.235,
  			"Bellfield, Victoria,Australia","ss","BFD",0,0));
  	add(new Receiver("BFO",-1,2286324,48.3301,8.32956,0.589,
  			"Black Forest, Baden-Wurttemberg,Germany","ss","BFO",0,0));
  	// Passes 1983122 and 2000121. BPI below also ends on 2000121 as its second int, with 1982001
  	// as its first. Both rows carry distinct names and descriptions.
  	add(new Receiver("BFS",1983122,2000121,-26.8983,26.785,1.31,
  			"Buffelsfontein; North-West, South Africa","ss","BFS",0,0));
  	add(new Receiver("BFSC",-1,2286324,34.23883,-117.65853,1.312,
  			"Mount Baldy Sta, California,U.S.A.","ss","BFSC",0,0));
  	add(new Receiver("BFT",1986001,2286324,-25.6867,30.0433,1.868,
  			"Belfast; Mpumalanga, South Africa","ss","BFT",0,0));
  	add(new Receiver("BFW",-1,2286324,46.4867,-123.215,0.902,
  			"Baw Faw Mountain, Washington,U.S.A.","ss","BFW",0,0));
  	add(new Receiver("BGCA",-1,2286324,5.17611,18.4242,0.576,
  			"Bogoin, Central African Republic","ss","BGCA",0,0));
  	add(new Receiver("BGF",-1,2286324,46.5578,2.84639,0.39,
  			"Bois d'Agland, Auvergne,France","ss","BGF",0,0));
  	add(new Receiver("BGG",-1,2286324,50.206,7.33717,0.14,
  			"Burgeitz, Rheinland-Pfalz,Germany","ss","BGG",0,0));
  	add(new Receiver("BGI",-1,2286324,-3.65,102.567,0.807626,
  			"Bengkulu, Sumatera,Indonesia","ss","BGI",0,0));
  	add(new Receiver("BGIO",-1,2286324,31.7221,35.0878,0.76,
  			"Bar Giyyora, Israel","ss","BGIO",0,0));
  	add(new Receiver("BGL",-1,2286324,61.2635,-152.391,1.173,
  			"Barrier Glacier, Alaska,U.S.A.","ss","BGL",0,0));
  	add(new Receiver("BGLD",1999295,2286324,47.6524,13.0125,0.93,
  			"Berchtesgaden","ss","BGLD",0,0));
  	add(new Receiver("BGM",-1,2286324,59.3927,-155.229,0.625,
  			"Big Mountain, Alaska,U.S.A.","ss","BGM",0,0));
  	add(new Receiver("BGMT",-1,2286324,45.2333,-112.04,2.172,
  			"Barton Gulch, Montana,U.S.A.","ss","BGMT",0,0));
  	add(new Receiver("BGRM",-1,2286324,60.7575,-152.418,0.985,
  			"Barrier Glacier Two, Alaska,U.S.A.","ss","BGRM",0,0));
  	add(new Receiver("BGU",-1,2286324,40.92539,-113.02994,1.608,
  			"Big Grassy Mountain, Utah,U.S.A.","ss","BGU",0,0));
  	add(new Receiver("BGV",-1,2286324,21.2941,106.229,0.015,
  			"Bac-Giang, Vietnam","ss","BGV",0,0));
  	add(new Receiver("BGZ",-1,2286324,53.61667,109.61667,0.583038,
  			"Barguzin, Buryatiya,Russia","ss","BGZ",0,0));
  	add(new Receiver("BHA",-1,2286324,-14.4467,28.4683,1.206,
  			"Kabwe (Broken Hill); Zambia","ss","BHA",0,0));
  	add(new Receiver("BHB",-1,2286324,44.8417,7.26333,0.53,
  			"Bricherasio, Italy","ss","BHB",0,0));
  	add(new Receiver("BHD",-1,2286324,33.27,44.38,0.032,
  			"Baghdad, Iraq","ss","BHD",0,0));
  	add(new Receiver("BHG",1972061,2286324,47.7214,12.8789,0.475,
  			"Bad Reichenhall; Bayern, Germany","ss","BHG",0,0));
  	add(new Receiver("BHGR",-1,2286324,28.68769,76.93881,0.233812,
  			"Bahadurgarh, Haryana,India","ss","BHGR",0,0));
  	add(new Receiver("BHH",-1,2286324,55.09311,-3.21811,0.216,
  			"Howats Hill, Scotland,United Kingdom","ss","BHH",0,0));
  	add(new Receiver("BHJ",1980092,2286324,23.254,69.654,0.08,
  			"Bhuj; Gujarat, India","ss","BHJ",0,0));
  	add(new Receiver("BHK",1965046,2286324,31.4167,76.4167,0.41,
  			"Bhakra; Punjab, India","ss","BHK",0,0));
  	add(new Receiver("BHL",1980092,2286324,33.9039,35.6531,0.955,
  			"Bhannes; Lebanon","ss","BHL",0,0));
  	// Both ints lie well below the common second value: 1981089 and 1987288, with the first
  	// smaller than the second. Rows like this stand alongside the majority that pass 2286324 as
  	// the second int.
  	add(new Receiver("BHO",1981089,1987288,34.3808,-94.8673,0.143,
  			"Bethel; Oklahoma, U.S.A.","ss","BHO",0,0));
  	add(new Receiver("BHPL",1998001,2286324,23.241,77.4245,0.52,
  			"Bhopal; Madhya Pradesh, India","ss","BHPL",0,0));
  	add(new Receiver("BHV",-1,2286324,21.75,72.1433,0.007,
  			"Bhavnagar, Gujarat, India","ss","BHV",0,0));
  	add(new Receiver("BIA",1994260,2286324,41.0194,21.3239,0.72,
  			"Bitola; Former Yugoslav Rep. of Macedonia","ss","BIA",0,0));
  	add(new Receiver("BIB",1983020,2286324,49.406,-123.306,0.037,
  			"Bowen Island; British Columbia, Canada","ss","BIB",0,0));
  	add(new Receiver("BIDA",-1,2286324,35.01375,36.32125,0.93,
  			"Albida, Syria","ss","BIDA",0,0));
  	add(new Receiver("BIDO",-1,2286324,23.5211,58.1269,0.2,
  			"Bidbid, Oman","ss","BIDO",0,0));
  	// BIL passes 1981213 and 1992121, while BILL on the next row, with a near-identical
  	// description and nearby doubles, passes -1 and 2286324. The two names differ by one character
  	// and reach add as unrelated rows.
  	add(new Receiver("BIL",1981213,1992121,68.058,166.449,0.283,
  			"Bilibino, Russia","ss","BIL",0,0));
  	add(new Receiver("BILL",-1,2286324,68.03889,166.27111,0.299,
  			"Bilibino, Magadanskaya Oblast',Russia","ss","BILL",0,0));
  	add(new Receiver("BIM",1972001,2286324,14.517,-61.0708,0.425,
  			"Bigot; Martinique","ss","BIM",0,0));
  	add(new Receiver("BINT",-1,2286324,38.87583,40.489,1.342,
  			"Bingol, Turkey","ss","BINT",0,0));
  	add(new Receiver("BINY",1993229,2286324,42.1993,-75.9861,0.498,
  			"Binghamton; New York, U.S.A.","ss","BINY",0,0));
  	add(new Receiver("BIP",-1,2286324,8.225,126.25,0.2,
  			"Bislig; Mindanao, Philippines","ss","BIP",0,0));
  	add(new Receiver("BIR",-1,2286324,46.2664,27.6264,0.225,
  			"Birlad, Romania","ss","BIR",0,0));
  	add(new Receiver("BIRV",-1,2286324,10.4756,-66.2693,0.2,
  			"Birongo; Venezuela","ss","BIRV",0,0));
  	add(new Receiver("BISR",2000306,2286324,28.571,77.439,0.183857,
  			"Bishrakh; Uttar Pradesh, India","ss","BISR",0,0));
  	add(new Receiver("BISS",-1,2286324,46.64781,15.12714,0.48,
  			"Bistriski jarek, Slovenia","ss","BISS",0,0));
  	add(new Receiver("BJA",1986001,2286324,25.9917,50.6083,-0.005283,
  			"Jaww; Bahrain","ss","BJA",0,0));
  	add(new Receiver("BJI",-1,2286324,40.0403,116.175,0.043,
  			"Baijiatuan, Beijing, China","ss","BJI",0,0));
  	add(new Receiver("BJT",-1,2286324,40.0183,116.168,0.197,
  			"Baijiatuau, Beijing,China","ss","BJT",0,0));
  	add(new Receiver("BKB2",-1,2286324,-1.2605,116.896,0.01897,
  			"Balikpapan, Kalimantan,Indonesia","ss","BKB2",0,0));
  	add(new Receiver("BKCOR",-1,2286324,44.29942,-121.696,1.208,
  			"Black Crater, Oregon,U.S.A.","ss","BKCOR",0,0));
  	add(new Receiver("BKG",-1,2286324,61.0702,-152.263,1.009,
  			"Blockade Glacier, Alaska,U.S.A.","ss","BKG",0,0));
  	add(new Receiver("BKI",1962001,2286324,55.204,165.972,0.01,
  			"Bering (Komandorsky Islands, Nikolskoe)","ss","BKI",0,0));
  	add(new Receiver("BKO1",-1,2286324,43.573,93.014,1.72,
  			"Bali Kunzhen, Xinjiang, China","ss","BKO1",0,0));
  	add(new Receiver("BKR",-1,2286324,41.73372,43.50319,1.798,
  			"Bakuriani, Georgia","ss","BKR",0,0));
  	add(new Receiver("BKS",-1,2286324,37.87622,-122.23558,0.2439,
  			"Berkeley--Byerly, California,U.S.A.","ss","BKS",0,0));
  	add(new Receiver("BLA",1962247,2286324,37.2113,-80.421,0.634,
  			"Blacksburg; Virginia, U.S.A.","ss","BLA",0,0));
  	add(new Receiver("BLC",-1,2286324,64.31667,-96.01667,0.016,
  			"Baker Lake, Northwest Territories,Canada","ss","BLC",0,0));
  	add(new Receiver("BLCB",2004279,2286324,38.3853,27.042,0.15,
  			"Bal?ova","ss","BLCB",0,0));
  	add(new Receiver("BLF",1965001,2286324,-29.1089,26.1881,1.42,
  			"Bloemfontein; Free State, South Africa","ss","BLF",0,0));
  	add(new Receiver("BLG",-1,2286324,34.1095,-119.064,0.415,
  			"Laguna Peak, California,U.S.A.","ss","BLG",0,0));
  	add(new Receiver("BLH",-1,2286324,47.8368,-122.032,0.198,
  			"Bald Hill, Washington,U.S.A.","ss","BLH",0,0));
  	add(new Receiver("BLIT",-1,2286324,36.713,8.95283,0.225,
  			"Baltah, Tunisia","ss","BLIT",0,0));
  	add(new Receiver("BLJS",-1,2286324,19.9571,41.6051,2.239,
  			"Baljurashi, Saudi Arabia","ss","BLJS",0,0));
  	add(new Receiver("BLMT",-1,2286324,48.01083,-114.36333,2.052,
  			"Blacktail Mountain, Montana,U.S.A.","ss","BLMT",0,0));
  	add(new Receiver("BLN",-1,2286324,48.0074,-122.972,0.585,
  			"Blyn Mountain, Washington,U.S.A.","ss","BLN",0,0));
  	add(new Receiver("BLO",1961335,2286324,39.1719,-86.5222,0.246,
  			"Bloomington; Indiana, U.S.A.","ss","BLO",0,0));
  	// Passes 1986274 and 1991010. BLS5 below shares the description text but passes -1 and 2286324
  	// and different doubles. Both descriptions contain literal ? characters, passed through
  	// unchanged.
  	add(new Receiver("BLS1",1986274,1991010,59.391,6.827,1.16,
  			"Bl?sj?; Norway","ss","BLS1",0,0));
  	add(new Receiver("BLS5",-1,2286324,59.4229,6.456,0.54,
  			"Bl?sj?; Norway","ss","BLS5",0,0));
  	add(new Receiver("BLSP",-1,2286324,22.12911,82.13189,0.398,
  			"Bilaspur, Madhya Pradesh,India","ss","BLSP",0,0));
  	add(new Receiver("BLW",-1,2286324,-41.3686,175.474,0.34,
  			"Big Hill, North Island,New Zealand","ss","BLW",0,0));
  	add(new Receiver("BLY",1975121,2286324,44.7488,17.1839,0.256,
  			"Banja Luka; Bosnia and Herzegovina","ss","BLY",0,0));
  	add(new Receiver("BMAR",1973270,2286324,67.4289,-144.5807,0.756,
  			"Burnt Mountain, Alaska","ar","BMAR",0,0));
  	add(new Receiver("BMG",-1,2286324,7.07172,-73.0753,1.0,
  			"Bucaramanga, Colombia","ss","BMG",0,0));
  	add(new Receiver("BMI",1983182,2286324,27.2675,92.423,2.7,
  			"Bomdila; Arunachal Pradesh, India","ss","BMI",0,0));
  	add(new Receiver("BMKR",1974001,2286324,54.711,128.842,0.342,
  			"Bomnak; Amurskaya Oblast', Russia","ss","BMKR",0,0));
  	add(new Receiver("BMN",-1,2286324,40.43147,-117.22178,1.5941,
  			"Battle Mountain, Nevada,U.S.A.","ss","BMN",0,0));
  	add(new Receiver("BMO",-1,2286324,44.8525,-117.306,1.154,
  			"Blue Mountains Array, Oregon,U.S.A.","ar","BMO",0,0));
  	add(new Receiver("BMR",-1,2286324,47.6736,23.49604,0.294,
  			"Baia Mare, Romania","ss","BMR",0,0));
  	add(new Receiver("BMRM",-1,2286324,60.96817,-144.603,0.823,
  			"Bremner River, Alaska,U.S.A.","ss","BMRM",0,0));
  	add(new Receiver("BMW",-1,2286324,46.475,-123.228,0.87,
  			"Boistfort Mountain, Washington,U.S.A.","ss","BMW",0,0));
  	add(new Receiver("BNAB",-1,2286324,53.4933,-130.637,0.016,
  			"Bonilla, British Columbia,Canada","ss","BNAB",0,0));
  	add(new Receiver("BNALP",-1,2286324,46.87049,8.42502,1.54,
  			"Bannalp, Switzerland","ss","BNALP",0,0));
  	add(new Receiver("BNB",-1,2286324,52.5758,-131.752,0.765,
  			"Barry Inlet, British Columbia,Canada","ss","BNB",0,0));
  	add(new Receiver("BNDS",2004001,2286324,27.3993,56.1713,1.5,
  			"Bandar `Abbas","ss","BNDS",0,0));
  	add(new Receiver("BNG",-1,2286324,4.435,18.5467,0.378,
  			"Bangui; Central African Republic","ss","BNG",0,0));
  	add(new Receiver("BNGL",-1,2286324,38.9521,41.1499,1.968,
  			"BINGOL, Turkey","ss","BNGL",0,0));
  	add(new Receiver("BNH",-1,2286324,44.59056,-71.25639,0.472,
  			"Berlin, New Hampshire,U.S.A.","ss","BNH",0,0));
  	add(new Receiver("BNI",-1,2286324,45.05222,6.67861,1.41,
  			"Bardonecchia, Italy","ss","BNI",0,0));
  	add(new Receiver("BNM",-1,2286324,34.1502,-106.628,2.121,
  			"Barren Site, New Mexico,U.S.A.","ss","BNM",0,0));
  	add(new Receiver("BNN",1992105,2286324,38.852,35.846,1.35,
  			"B?nyan; Turkey","ss","BNN",0,0));
  	add(new Receiver("BNS",-1,2286324,50.9639,7.17556,0.2,
  			"Bensberg, Nordrhein-Westfalen,Germany","ss","BNS",0,0));
  	add(new Receiver("BNT",1984001,2286324,40.3561,27.92,0.354,
  			"Bandirma; Turkey","ss","BNT",0,0));
  	add(new Receiver("BNX",-1,2286324,45.739,127.405,0.198,
  			"Binxian, China","ss","BNX",0,0));
  	add(new Receiver("BOA1",-1,2286324,12.48719,-85.6945,0.734,
  			"Boaco, Nicaragua","ss","BOA1",0,0));
  	add(new Receiver("BOB",-1,2286324,44.76694,9.44778,0.91,
  			"Bobbio (Coli), Italy","ss","BOB",0,0));
  	add(new Receiver("BOD",-1,2286324,57.81889,114.00389,0.245,
  			"Bodaibo, Irkutskaya Oblast',Russia","ss","BOD",0,0));
  	add(new Receiver("BODT",2005045,2286324,37.0621,27.3104,0.379,
  			"Bodrum","ss","BODT",0,0));
  	add(new Receiver("BOG",-1,2286324,4.62306,-74.065,2.658,
  			"Bogota, Colombia","ss","BOG",0,0));
  	add(new Receiver("BOH",-1,2286324,43.1027,-1.01167,1.15,
  			"Bohocortia, Aquitaine,France","ss","BOH",0,0));
  	add(new Receiver("BOJS",-1,2286324,45.504,15.252,0.26,
  			"Bojanci, Slovenia","ss","BOJS",0,0));
  	add(new Receiver("BOK",-1,2286324,23.79483,85.88583,0.282,
  			"Bokaro, Bihar,India","ss","BOK",0,0));
  	add(new Receiver("BOLP",-1,2286324,16.381,119.913,0.071,
  			"Bolinao; Luzon, Philippines","ss","BOLP",0,0));
  	add(new Receiver("BOLS",-1,2286324,43.8305,21.9592,0.672,
  			"Boljevac, Serbia","ss","BOLS",0,0));
  	add(new Receiver("BOM",-1,2286324,18.89583,72.81267,0.006,
  			"Bombay, Maharashtra,India","ss","BOM",0,0));
  	add(new Receiver("BONR",-1,2286324,37.9552,-118.302,2.582,
  			"Boundary Peak, Nevada,U.S.A.","ss","BONR",0,0));
  	add(new Receiver("BOQS",1991335,2286324,13.735,-89.28,1.83,
  			"Boquer?n; El Salvador","ss","BOQS",0,0));
  	add(new Receiver("BORG",1994212,2286324,64.7474,-21.3268,0.11,
  			"Borgarnes; Iceland","ss","BORG",0,0));
  	// First of two rows named BOSA. This one passes 1993057 and 1999347 with type "ss". The next
  	// row passes 1999348 and 2286324 with type "ar", so its first int is exactly one more than
  	// this row's second int. Both are separate add calls with the same name.
  	add(new Receiver("BOSA",1993057,1999347,-28.6131,25.4156,1.202,
  			"Boshof, South Africa","ss","BOSA",0,0));
  	// Second BOSA row, added after the first, with type "ar" and slightly different doubles
  	// (-28.614066, 25.255484, 1.3058). Because main treats each value as a TreeSet<Receiver>, a
  	// single key can hold more than one Receiver. Whether these two share a key depends on add and
  	// on how Receivers compare.
  	add(new Receiver("BOSA",1999348,2286324,-28.614066,25.255484,1.3058,
  			"Boshof,_South_Africa","ar","BOSA",0,0));
  	add(new Receiver("BOU",-1,2286324,40.0083,-105.271,1.654,
  			"Boulder, Colorado,U.S.A.","ss","BOU",0,0));
  	add(new Receiver("BOURR",-1,2286324,47.39377,7.23018,0.86,
  			"Bourrignon, Switzerland","ss","BOURR",0,0));
  	add(new Receiver("BOYT",-1,2286324,41.42056,34.90361,0.66,
  			"Boyabat, Turkey","ss","BOYT",0,0));
  	add(new Receiver("BOZ",-1,2286324,45.64697,-111.62964,1.589,
  			"Bozeman (W), Montana,U.S.A.","ss","BOZ",0,0));
  	add(new Receiver("BOZC",-1,2286324,39.8419,26.0528,0.202,
  			"Bozcaada, Turkey","ss","BOZC",0,0));
  	add(new Receiver("BPA",1980191,2286324,17.046,-61.857,0.396,
  			"Boggy Peak; Antigua, Antigua and Barbuda","ss","BPA",0,0));
  	add(new Receiver("BPAW",-1,2286324,64.10019,-150.98481,0.619,
  			"Bear Paw Mtn., Alaska,U.S.A.","ss","BPAW",0,0));
  	add(new Receiver("BPBC",-1,2286324,50.1572,-127.771,0.732,
  			"Brooks Peninsula, British Columbia,Canada","ss","BPBC",0,0));
  	add(new Receiver("BPI",1982001,2000121,-26.175,28.03,1.7,
  			"Bernard Price Institute, Johannesburg","ss","BPI",0,0));
  	add(new Receiver("BRA",-1,2286324,48.1683,17.105,0.27,
  			"Bratislava; Slovakia","ss","BRA",0,0));
  	add(new Receiver("BRAL",-1,2286324,31.01142,-87.05681,0.061,
  			"Brewton, Alabama,U.S.A.","ss","BRAL",0,0));
  	add(new Receiver("BRANT",-1,2286324,46.93801,6.47298,1.145,
  			"Les Verrieres, Switzerland","ss","BRANT",0,0));
  	// First of two BRAR rows, both "ar". This one passes 1993301 and 2000194. The next passes
  	// 2000195 and 2002017, so the second row's first int continues one past this row's second int.
  	// The doubles also differ between the two rows (39.8535, 32.7608 here versus 39.725, 33.639
  	// there).
  	add(new Receiver("BRAR",1993301,2000194,39.8535,32.7608,1.243,
  			"Ankara, Turkey","ar","BRAR",0,0));
  	// Second BRAR row. Its doubles are close to those of BRTR below (39.725253, 33.638946), but
  	// BRTR passes 2000007 and 2286324 and is added under its own name. Having two BRAR rows makes
  	// the name a duplicate within this method.
  	add(new Receiver("BRAR",2000195,2002017,39.725,33.639,1.44,
  			"Keskin, Turkey","ar","BRAR",0,0));
  	add(new Receiver("BRBR",-1,2286324,33.41125,35.95083,1.834,
  			"Barbar, Syria","ss","BRBR",0,0));
  	add(new Receiver("BRCI",-1,2286324,27.5667,81.5833,0.123,
  			"Bahraich; Uttar Pradesh, India","ss","BRCI",0,0));
  	add(new Receiver("BRCO",-1,2286324,44.24372,-81.44225,0.273,
  			"Bruce Peninsula, Ontario,Canada","ss","BRCO",0,0));
  	add(new Receiver("BRD",-1,2286324,45.55361,27.02881,0.356,
  			"Bordesti, Romania","ss","BRD",0,0));
  	// One of three rows passing non-zero final doubles: 0.2862 and -0.8533. Its second name is
  	// "BRDAR", and no row named BRDAR is added in this method. Code that reads the final pair must
  	// accept negative values, and any lookup by second name must tolerate the absence of that
  	// entry.
  	add(new Receiver("BRD31",2004224,2286324,37.968205,124.634614,0.0514,
  			"Korea_BRDAR_seismic","ss","BRDAR",0.2862,-0.8533));
  	add(new Receiver("BRES",-1,2286324,46.69868,11.7341,2.454,
  			"Bressanone, Italy","ss","BRES",0,0));
  	add(new Receiver("BRF",1986001,2286324,26.0733,50.5833,-0.001069,
  			"Ar Rifa`; Bahrain","ss","BRF",0,0));
  	add(new Receiver("BRG",-1,2286324,50.87322,13.94283,0.296,
  			"Berggiesshubel, Sachsen,Germany","ss","BRG",0,0));
  	// Passes "-" as the description instead of a place string. Other rows such as BTA1, BZQ, CA9,
  	// CIF, CQI and CUX do the same. Any consumer that prints or parses descriptions therefore has
  	// to cope with a single dash.
  	add(new Receiver("BRI+E",-1,2286324,46.7596,8.1213,0.0013,
  			"-","ss","BRI+E",0,0));
  	add(new Receiver("BRL",-1,2286324,52.47153,13.29044,-0.068,
  			"Berlin--Free University, Berlin,Germany","ss","BRL",0,0));
  	add(new Receiver("BRLK",-1,2286324,59.7642,-150.886,0.631,
  			"Bradley Lake, Alaska,U.S.A.","ss","BRLK",0,0));
  	add(new Receiver("BRMO",-1,2286324,46.47611,10.37306,1.38,
  			"Bormio, Switzerland,Italy","ss","BRMO",0,0));
  	add(new Receiver("BRN",-1,2286324,52.4188,13.2031,0.045,
  			"Berlin, Berlin,Germany","ss","BRN",0,0));
  	add(new Receiver("BRNI",1991335,2286324,32.72,34.99,0.4,
  			"Bet Oren; Israel","ss","BRNI",0,0));
  	add(new Receiver("BRNJ",-1,2286324,40.68281,-74.566,0.05,
  			"Basking Ridge, New Jersey,U.S.A.","ss","BRNJ",0,0));
  	add(new Receiver("BRNL",1991001,2286324,52.4278,13.358,0.042,
  			"Berlin--Lankwitz; Berlin, Germany","ss","BRNL",0,0));
  	add(new Receiver("BRS",1963001,2286324,-27.3917,152.775,0.525,
  			"Brisbane; Queensland, Australia","ss","BRS",0,0));
  	add(new Receiver("BRT",1978001,2286324,40.8778,17.2036,0.333,
  			"Bari-Castellana; Puglia, Italy","ss","BRT",0,0));
  	add(new Receiver("BRTR",2000007,2286324,39.725253,33.638946,1.4776,
  			"Keskin_Turkey_short_period_array","ar","BRTR",0,0));
  	add(new Receiver("BRVK",-1,2286324,53.0581,70.2828,0.315,
  			"Borovoye; Solt?stik Qazaqstan, Kazakhstan","ss","BRVK",0,0));
  	add(new Receiver("BRVW",-1,2286324,46.48533,-119.99117,0.92,
  			"Black Rock Valley, Washington,U.S.A.","ss","BRVW",0,0));
  	add(new Receiver("BRW",-1,2286324,71.3033,-156.748,-0.02298,
  			"Barrow, Alaska,U.S.A.","ss","BRW",0,0));
  	add(new Receiver("BRY",1982359,2286324,42.9007,18.5439,1.367,
  			"Bratogos","ss","BRY",0,0));
  	add(new Receiver("BSD",-1,2286324,55.11389,14.91469,0.088,
  			"Bornholm Skovbrynet, Denmark","ss","BSD",0,0));
  	add(new Receiver("BSEG",-1,2286324,53.93531,10.31689,0.04,
  			"Bad Segeberg, Schleswig-Holstein,Germany","ss","BSEG",0,0));
  	add(new Receiver("BSF",-1,2286324,47.8319,6.79222,1.2,
  			"Ballon Servance, Franche Comte,France","ss","BSF",0,0));
  	add(new Receiver("BSI",-1,2286324,5.4964,95.2961,0.192,
  			"Banda Aceh, Sumatera,Indonesia","ss","BSI",0,0));
  	add(new Receiver("BSK",1980191,2286324,17.347,-62.84,0.125,
  			"Brimstone Hill","ss","BSK",0,0));
  	add(new Receiver("BSL",1977305,2286324,43.9802,11.4342,0.543679,
  			"Borgo San Lorenzo; Toscana, Italy","ss","BSL",0,0));
  	add(new Receiver("BSMT",-1,2286324,47.85133,-114.787,1.95,
  			"Bassoo Peak, Montana,U.S.A.","ss","BSMT",0,0));
  	// Passes -4.011 in the sixth position, the most negative value there among the BSO rows. BSO2
  	// (-2.09), BSO3 (-1.898) and BSO4 (-0.658) follow. The four rows share the description pattern
  	// "Boso n, Honshu,Japan" and differ in their doubles.
  	add(new Receiver("BSO1",-1,2286324,34.6535,140.978,-4.011,
  			"Boso 1, Honshu,Japan","ss","BSO1",0,0));
  	add(new Receiver("BSO2",-1,2286324,34.75131,140.7545,-2.09,
  			"Boso 2, Honshu,Japan","ss","BSO2",0,0));
  	add(new Receiver("BSO3",-1,2286324,34.80169,140.51031,-1.898,
  			"Boso 3, Honshu,Japan","ss","BSO3",0,0));
  	add(new Receiver("BSO4",-1,2286324,34.99,140.338,-0.658,
  			"Boso 4, Honshu,Japan","ss","BSO4",0,0));
  	add(new Receiver("BSS",-1,2286324,40.79061,14.80611,0.205,
  			"Baronissi, Italy","ss","BSS",0,0));
  	add(new Receiver("BST",-1,2286324,48.302,-4.06269,0.288,
  			"Brest, Bretagne,France","ss","BST",0,0));
  	add(new Receiver("BSY",-1,2286324,22.7446,57.1995,0.45,
  			"Bisya, Oman","ss","BSY",0,0));
  	add(new Receiver("BSYO",-1,2286324,22.731,57.24019,0.35,
  			"Bisya, Oman","ss","BSYO",0,0));
  	add(new Receiver("BTA1",-1,2286324,30.01,99.117,2.62,
  			"-","ss","BTA1",0,0));
  	add(new Receiver("BTB",-1,2286324,49.4683,-125.521,1.64,
  			"Buttle Lake, British Columbia,Canada","ss","BTB",0,0));
  	add(new Receiver("BTCH",-1,2286324,36.0375,36.45917,0.803,
  			"Batrach, Syria","ss","BTCH",0,0));
  	add(new Receiver("BTGS",1972001,2286324,67.651,134.64,0.11,
  			"Batagay; Sakha, Russia","ss","BTGS",0,0));
  	add(new Receiver("BTH",-1,2286324,43.1231,-0.20694,0.325,
  			"Betharram, Aquitaine,France","ss","BTH",0,0));
  	add(new Receiver("BTMT",-1,2286324,38.19231,41.48881,0.854,
  			"Batman, Turkey","ss","BTMT",0,0));
  	add(new Receiver("BTNI",-1,2286324,-5.0,122.917,0.039746,
  			"Buton, Sulawesi,Indonesia","ss","BTNI",0,0));
  	add(new Receiver("BTO",-1,2286324,40.60556,110.02083,1.114,
  			"Baotou, Nei Monggol Zizhiqu,China","ss","BTO",0,0));
  	// Passes its first double with many more digits than other rows (40.5970601599229). Its ints
  	// are 2001122 and 2006364, the second of which is neither 2286324 nor one of the lower values
  	// above. BTO on the previous row has nearby doubles and passes -1 and 2286324.
  	add(new Receiver("BTO+C",2001122,2006364,40.5970601599229,110.018,1.12,
  			"-","ss","BTO+C",0,0));
  	add(new Receiver("BTOK",-1,2286324,39.7617,28.0311,0.407,
  			"Tokmak, Turkey","ss","BTOK",0,0));
  	add(new Receiver("BUA",1977126,2286324,46.2183,13.1233,0.32,
  			"Buia; Friuli-Venezia Giulia, Italy","ss","BUA",0,0));
  	add(new Receiver("BUB",-1,2286324,47.749,8.603,0.74,
  			"Buchberg, Switzerland","ss","BUB",0,0));
  	add(new Receiver("BUC",1935001,2286324,44.4136,26.0967,0.062,
  			"Bucuresti (Bucharest); Romania","ss","BUC",0,0));
  	add(new Receiver("BUC1",-1,2286324,44.34789,26.02811,0.077,
  			"Bucharest, Romania","ss","BUC1",0,0));
  	add(new Receiver("BUCH",-1,2286324,48.4496,9.3529,0.788,
  			"Bad Urach, Baden-Wurttemberg,Germany","ss","BUCH",0,0));
  	add(new Receiver("BUD",-1,2286324,47.4836,19.0239,0.196,
  			"Budapest; Hungary","ss","BUD",0,0));
  	add(new Receiver("BUG",-1,2286324,51.4406,7.26928,0.085,
  			"Bochum--University, Nordrhein-Westfalen,Germany","ss","BUG",0,0));
  	add(new Receiver("BUH",-1,2286324,48.6755,8.22842,0.75,
  			"Buhlerhohe, Baden-Wurttemberg,Germany","ss","BUH",0,0));
  	add(new Receiver("BUJR",-1,2286324,42.825,47.10833,0.48,
  			"Buynaksk, Dagestan,Russia","ss","BUJR",0,0));
  	add(new Receiver("BUKO",-1,2286324,45.44228,-79.39894,0.317,
  			"Buck Lake, Ontario,Canada","ss","BUKO",0,0));
  	add(new Receiver("BUL",1959031,2286324,-20.1433,28.6133,1.341,
  			"Bulawayo; Zimbabwe","ss","BUL",0,0));
  	add(new Receiver("BUM",2003153,2286324,42.3008,18.8986,0.724,
  			"Brajici-Budva","ss","BUM",0,0));
  	// Second name is "BURAR", and the final doubles are -0.0001 and -0.0002. Its first int 2002212
  	// is one more than BURAR's 2002211 on the next row. Its first two doubles (47.64402,
  	// 25.200225) differ from BURAR's (47.644021, 25.200228) only in the last digits.
  	add(new Receiver("BUR08",2002212,2286324,47.64402,25.200225,1.214,
  			"Bucovina_Array,Romania","ss","BURAR",-0.0001,-0.0002));
  	// "ar" row whose own name matches the second name given by BUR08 above, like the ABK31 and
  	// ABKAR pair. Its final doubles are 0 and 0, while BUR08's are not.
  	add(new Receiver("BURAR",2002211,2286324,47.644021,25.200228,1.213,
  			"Bucovina_Array,Romania","ar","BURAR",0,0));
  	add(new Receiver("BURJ",1983244,2286324,32.2418,35.8042,1.045,
  			"Burma; Jordan","ss","BURJ",0,0));
  	add(new Receiver("BUS",-1,2286324,9.55533,-83.7583,3.487,
  			"Buena Vista, Costa Rica","ss","BUS",0,0));
  	add(new Receiver("BUT",-1,2286324,46.0133,-112.563,1.758,
  			"Butte, Montana,U.S.A.","ss","BUT",0,0));
  	// BVA0 and BVAR below pass identical ints (2002187, 2286324), identical doubles (53.02492,
  	// 70.38853, 0.42) and identical descriptions. Both pass "BVAR" as the second name and differ
  	// only in first name and type code: "ss" here, "ar" there.
  	add(new Receiver("BVA0",2002187,2286324,53.02492,70.38853,0.42,
  			"BOROVOYE_ARRAY,_Kazakhstan","ss","BVAR",0,0));
  	add(new Receiver("BVAR",2002187,2286324,53.02492,70.38853,0.42,
  			"BOROVOYE_ARRAY,_Kazakhstan","ar","BVAR",0,0));
  	add(new Receiver("BVW",-1,2286324,46.81097,-119.88233,0.67,
  			"Beverly, Washington,U.S.A.","ss","BVW",0,0));
  	// Passes "PDAR" as its second name although no row named PDAR appears in this method. Its
  	// final doubles are -0.0556 and -0.0164, making it the third and last row in this method with
  	// non-zero values there.
  	add(new Receiver("BW06",-1,2286324,42.76669,-109.55825,2.224,
  			"Boulder Array Site 6, Wyoming,U.S.A.","ss","PDAR",-0.0556,-0.0164));
  	add(new Receiver("BWA",-1,2286324,-34.425,148.418,0.656,
  			"Boorowa, New South Wales,Australia","ss","BWA",0,0));
  	add(new Receiver("BWH",-1,2286324,55.17581,-3.65489,0.269,
  			"Wardlaw, Scotland,United Kingdom","ss","BWH",0,0));
  	add(new Receiver("BWN",-1,2286324,64.1717,-149.465,0.365,
  			"Browne, Alaska,U.S.A.","ss","BWN",0,0));
  	add(new Receiver("BWNR",-1,2286324,20.2955,85.80583,-0.001369,
  			"Bhubaneshwar, Orissa,India","ss","BWNR",0,0));
  	add(new Receiver("BYBT",-1,2286324,41.4685,34.76667,0.085,
  			"Boyabat, Turkey","ss","BYBT",0,0));
  	add(new Receiver("BZK",1992183,2286324,41.96,34.0035,0.07,
  			"Bozkurt; Turkey","ss","BZK",0,0));
  	add(new Receiver("BZQ",-1,2286324,44.051,119.318,0.5,
  			"-","ss","BZQ",0,0));
  	add(new Receiver("BZS",-1,2286324,45.6167,21.6167,0.26,
  			"Buzias; Romania","ss","BZS",0,0));
  	add(new Receiver("CA9",-1,2286324,40.8655,15.4416,0.0007,
  			"-","ss","CA9",0,0));
  	add(new Receiver("CABF",-1,2286324,46.61111,6.0875,1.07,
  			"La Chapelle, Franche Comte,France","ss","CABF",0,0));
  	add(new Receiver("CAD+C",-1,2286324,31.14,97.17,3.345,
  			"Changdu (Qamdo), Tibet, China","ss","CAD+C",0,0));
  	add(new Receiver("CADS",-1,2286324,46.22803,13.73686,0.7,
  			"Cadrg, Slovenia","ss","CADS",0,0));
  	add(new Receiver("CAE",1983113,2286324,46.0067,12.4367,0.87,
  			"Caneva; Friuli-Venezia Giulia, Italy","ss","CAE",0,0));
  	add(new Receiver("CAEH",-1,2286324,36.78,6.85,0.383,
  			"'A?n El Ouahch; Algeria","ss","CAEH",0,0));
  	add(new Receiver("CAF",-1,2286324,44.9258,2.06444,0.63,
  			"Calviac, Midi-Pyrenees,France","ss","CAF",0,0));
  	add(new Receiver("CAI",1983151,2286324,-6.526,-37.138,0.19,
  			"Caico; Rio Grande do Norte, Brazil","ss","CAI",0,0));
  	add(new Receiver("CAIG",-1,2286324,17.04781,-100.26731,0.08,
  			"El Cayaco, Guerrero,Mexico","ss","CAIG",0,0));
  	add(new Receiver("CAL",-1,2286324,22.53917,88.33067,0.006,
  			"Calcutta, West Bengal,India","ss","CAL",0,0));
  	add(new Receiver("CALF",-1,2286324,43.75231,6.922,1.242,
  			"Calern, Provence-Cote d'Azur,France","ss","CALF",0,0));
  	add(new Receiver("CALI",-1,2286324,44.24133,9.83483,0.41,
  			"Calice, Italy","ss","CALI",0,0));
  	add(new Receiver("CALN",-1,2286324,43.7522,6.88944,1.43,
  			"Calern, Provence-Cote d'Azur,France","ss","CALN",0,0));
  	add(new Receiver("CAM3",-1,2286324,-20.72875,-40.52219,0.0271,
  			"Guarapari, Espirito Santo,Brazil","ss","CAM3",0,0));
  	add(new Receiver("CAM4",-1,2286324,-22.35683,-42.56533,2.0,
  			"Nova Friburgo, Rio de Janeiro,Brazil","ss","CAM4",0,0));
  	add(new Receiver("CAN",-1,2286324,-35.3208,148.999,0.7,
  			"Canberra, Australian Capital Territory,Australia","ss","CAN",0,0));
  	add(new Receiver("CANB",2004276,2286324,40.0167,27.0624,0.23,
  			"?anakkale","ss","CANB",0,0));
  	add(new Receiver("CANT",-1,2286324,40.60611,33.61961,0.815,
  			"Cankiri, Turkey","ss","CANT",0,0));
  	add(new Receiver("CAOV",-1,2286324,7.326,-66.322,0.072,
  			"Caicara del Orinoco, Bol?var, Venezuela","ss","CAOV",0,0));
  	add(new Receiver("CAPV",2002226,2286324,7.865,-72.314,1.8,
  			"Capacho","ss","CAPV",0,0));
  	add(new Receiver("CAR",-1,2286324,10.507,-66.928,1.035,
  			"Caracas, Venezuela","ss","CAR",0,0));
  	add(new Receiver("CARF",-1,2286324,42.716,2.1055,1.22,
  			"Carcanieres, Midi-Pyrenees,France","ss","CARF",0,0));
  	add(new Receiver("CART",-1,2286324,37.58681,-1.00119,0.065,
  			"Cartagena, Spain","ss","CART",0,0));
  	add(new Receiver("CASM",-1,2286324,36.26,6.49,0.68,
  			"A?n Smara; Algeria","ss","CASM",0,0));
  	add(new Receiver("CAUP",-1,2286324,16.944,121.823,0.05,
  			"Cauayan; Luzon, Philippines","ss","CAUP",0,0));
  	add(new Receiver("CAVT",-1,2286324,37.67883,12.7556,0.158,
  			"Castelvetrano, Sicily,Italy","ss","CAVT",0,0));
  	add(new Receiver("CAW",-1,2286324,-41.1089,175.068,0.33,
  			"Cannon Point, North Island,New Zealand","ss","CAW",0,0));
  	// Another "ar" row naming itself as the second name, with first int 1993222. Its description
  	// uses underscores instead of spaces ("Cambridge_Bay,_Canada"), as do several other "ar" rows.
  	// The string is passed unchanged.
  	add(new Receiver("CBAR",1993222,2286324,69.1266,-105.112,0.016,
  			"Cambridge_Bay,_Canada","ar","CBAR",0,0));
  	add(new Receiver("CBB",-1,2286324,50.0328,-125.365,0.317,
  			"Campbell River, British Columbia,Canada","ss","CBB",0,0));
  	add(new Receiver("CBIJ",-1,2286324,27.0957,142.1845,0.145,
  			"Chichi jima, Bonin Islands,Japan","ss","CBIJ",0,0));
  	add(new Receiver("CBKS",1994244,2286324,38.814,-99.7374,0.677,
  			"Cedar Bluff; Kansas, U.S.A.","ss","CBKS",0,0));
  	add(new Receiver("CBM",1962001,2286324,46.9325,-68.1208,0.25,
  			"Caribou; Maine, U.S.A.","ss","CBM",0,0));
  	add(new Receiver("CBN",-1,2286324,38.20461,-77.37319,0.07,
  			"Corbin, Virginia,U.S.A.","ss","CBN",0,0));
  	add(new Receiver("CBSW",1987001,2286324,47.8046,-120.041,1.073,
  			"Chelan Butte South; Washington, U.S.A.","ss","CBSW",0,0));
  	add(new Receiver("CBYP",-1,2286324,18.27161,-65.85661,0.606,
  			"Canovanas, Puerto Rico","ss","CBYP",0,0));
  	add(new Receiver("CCA1",-1,2286324,50.1866,-5.2277,0.21,
  			"Carnmenellis, England,United Kingdom","ss","CCA1",0,0));
  	add(new Receiver("CCAN",-1,2286324,28.22167,-16.605,2.21,
  			"Las Canadas, Canary Islands,Spain","ss","CCAN",0,0));
  	add(new Receiver("CCH",-1,2286324,-17.3842,-66.1342,2.65,
  			"Cochabamba; Bolivia","ss","CCH",0,0));
  	add(new Receiver("CCIG",2000001,2286324,16.282,-92.137,1.5,
  			"Comit?n; Chiapas, Mexico","ss","CCIG",0,0));
  	add(new Receiver("CCM",1989254,2286324,38.0557,-91.2446,0.2225,
  			"Cathedral Cave; Missouri, U.S.A.","ss","CCM",0,0));
  	add(new Receiver("CCOK",-1,2286324,34.4577,-97.1556,0.293,
  			"Camp Classen, Oklahoma,U.S.A.","ss","CCOK",0,0));
  	add(new Receiver("CCUT",-1,2286324,37.55058,-113.36272,2.127,
  			"Cedar City, U.S.A.","ss","CCUT",0,0));
  	add(new Receiver("CCW",-1,2286324,-41.7508,174.217,0.216,
  			"Cape Campbell, South Island,New Zealand","ss","CCW",0,0));
  	add(new Receiver("CD2",-1,2286324,30.91,103.758,0.628,
  			"Chengdu, Sichuan,China","ss","CD2",0,0));
  	add(new Receiver("CDAG",-1,2286324,39.6236,34.3719,1.136,
  			"?i?ekdagi, Turkey","ss","CDAG",0,0));
  	add(new Receiver("CDCA",-1,2286324,43.4584,12.2336,0.05,
  			"Citt? di Castello, Umbria, Italy","ss","CDCA",0,0));
  	add(new Receiver("CDD",-1,2286324,58.9298,-153.643,0.622,
  			"Cape Douglas, Alaska,U.S.A.","ss","CDD",0,0));
  	add(new Receiver("CDF",-1,2286324,48.4122,7.27611,1.068,
  			"Champ du Feu, Alsace,France","ss","CDF",0,0));
  	add(new Receiver("CDR",-1,2286324,43.675,5.76694,0.368,
  			"Cadarache, Provence-Cote d'Azur,France","ss","CDR",0,0));
  	add(new Receiver("CDT",-1,2286324,41.082,16.274,0.5,
  			"Castel del Monte, Puglia, Italy","ss","CDT",0,0));
  	add(new Receiver("CDU1",-1,2286324,54.3362,-3.1952,0.355,
  			"Dunnerdale, England,United Kingdom","ss","CDU1",0,0));
  	add(new Receiver("CEA",1982244,2286324,46.9758,25.9511,1.699,
  			"Ceahlau; Romania","ss","CEA",0,0));
  	// Shares its description "Chapel Hill; North Carolina, U.S.A." with CHC below, but passes
  	// 1975213 and 2286324. CHC passes 1953001 and 1970365, so by these ints the two rows do not
  	// overlap: CHC's second int is below this row's first.
  	add(new Receiver("CEH",1975213,2286324,35.8908,-79.0928,0.152,
  			"Chapel Hill; North Carolina, U.S.A.","ss","CEH",0,0));
  	add(new Receiver("CEI",1979001,2286324,47.685,22.4585,0.125,
  			"Carei; Romania","ss","CEI",0,0));
  	add(new Receiver("CEL",-1,2286324,38.25939,15.89389,0.69,
  			"Celeste, Italy","ss","CEL",0,0));
  	add(new Receiver("CELP",-1,2286324,18.07489,-66.57919,0.195,
  			"Cerrillos, Puerto Rico","ss","CELP",0,0));
  	add(new Receiver("CEN1",-1,2286324,-23.3897,-70.2,1.09,
  			"Los Morros, Antofagasta","ss","CEN1",0,0));
  	add(new Receiver("CEOS",-1,2286324,9.02989,-68.34339,0.404,
  			"Cerro El Oso, Venezuela","ss","CEOS",0,0));
  	add(new Receiver("CEP",-1,2286324,33.8235,71.909,1.376,
  			"Cherat; Pakistan","ss","CEP",0,0));
  	add(new Receiver("CER",-1,2286324,-33.36167,19.29333,0.472,
  			"Ceres, Cape Province,South Africa","ss","CER",0,0));
  	add(new Receiver("CERT",2003113,2286324,41.949,12.982,0.755,
  			"Cerreto; Lazio, Italy","ss","CERT",0,0));
  	add(new Receiver("CES",-1,1989365,68.75,161.17,0.067039,
  			"Cherskiy; Sakha, Russia","ss","CES",0,0));
  	add(new Receiver("CESS",-1,2286324,45.97339,15.46314,0.382,
  			"Cesta pri Krskem, Slovenia","ss","CESS",0,0));
  	add(new Receiver("CEY",1975227,2286324,45.7388,14.4267,0.579,
  			"Cerknica; Slovenia","ss","CEY",0,0));
  	add(new Receiver("CEYT",2001213,2286324,37.01,35.748,0.1,
  			"Ceyhan; Turkey","ss","CEYT",0,0));
  	add(new Receiver("CFAA",-1,2286324,-31.60475,-68.23756,0.619,
  			"Coronel Fontana, Argentina","ss","CFAA",0,0));
  	add(new Receiver("CFF",-1,2286324,45.763,3.11119,0.4,
  			"Clermont-Ferrand, Auvergne,France","ss","CFF",0,0));
  	add(new Receiver("CFI",-1,2286324,61.1827,-147.767,0.003,
  			"College Fiord, Alaska,U.S.A.","ss","CFI",0,0));
  	add(new Receiver("CFON",-1,2286324,41.76231,2.43561,0.972,
  			"Fontmartina, Spain","ss","CFON",0,0));
  	add(new Receiver("CFR",-1,2286324,45.178,28.13619,0.052,
  			"Carcaliu, Romania","ss","CFR",0,0));
  	add(new Receiver("CFTV",1985335,2286324,28.4138,-14.0833,0.54,
  			"Fuerteventura; Canarias, Spain","ss","CFTV",0,0));
  	add(new Receiver("CFUE",-1,2286324,28.6468,-13.9359,0.18,
  			"Fuerteventura, Canary Islands","ss","CFUE",0,0));
  	add(new Receiver("CGD",-1,2286324,58.75,130.61667,0.178,
  			"Chagda, Sakha,Russia","ss","CGD",0,0));
  	add(new Receiver("CGH1",-1,2286324,50.0507,-5.1649,0.097,
  			"Goonhilly, England,United Kingdom","ss","CGH1",0,0));
  	add(new Receiver("CGIG",-1,2286324,30.36517,-107.97733,1.524,
  			"Mexico D.F.,Mexico","ss","CGIG",0,0));
  	add(new Receiver("CGL",-1,2286324,39.36222,9.29722,1.05,
  			"Cagliari Serpeddi, Sardinia,Italy","ss","CGL",0,0));
  	add(new Receiver("CGN",1982001,2286324,44.1667,26.0,0.078,
  			"Calugareni; Romania","ss","CGN",0,0));
  	add(new Receiver("CGP",-1,2286324,8.45483,124.69417,0.05,
  			"Cagayan de Oro, Mindanao,Philippines","ss","CGP",0,0));
  	add(new Receiver("CGX",-1,2286324,19.6917,-103.508,1.53,
  			"Ciudad Guzman, Jalisco,Mexico","ss","CGX",0,0));
  	add(new Receiver("CHA",-1,2286324,26.8333,87.1667,0.161,
  			"Chatra; Nepal","ss","CHA",0,0));
  	// Passes 1953001 and 1970365, so its second int is far below the common 2286324. See CEH
  	// above, which shares the same description under a different name and begins at 1975213.
  	add(new Receiver("CHC",1953001,1970365,35.9028,-79.0506,0.149,
  			"Chapel Hill; North Carolina, U.S.A.","ss","CHC",0,0));
  	add(new Receiver("CHCP",-1,2286324,33.6583,73.2638,0.579,
  			"Chirah Chowk; Pakistan","ss","CHCP",0,0));
  	add(new Receiver("CHDN",-1,2286324,43.8481,6.54083,0.74,
  			"Chaudanne, Provence-Cote d'Azur,France","ss","CHDN",0,0));
  	add(new Receiver("CHEG",-1,2286324,46.8084,-60.6745,0.446,
  			"Cheticamp, Nova Scotia, Canada","ss","CHEG",0,0));
  	add(new Receiver("CHG",-1,2286324,18.81381,98.94381,0.416,
  			"Chiang Mai, Thailand","ss","CHG",0,0));
  	add(new Receiver("CHGN",-1,2286324,56.30139,-158.41414,0.0165,
  			"Chignik, Alaska,U.S.A.","ss","CHGN",0,0));
  	add(new Receiver("CHIE",1989152,2286324,27.727,-17.9607,0.17,
  			"El Hierro Las Playas; Canarias, Spain","ss","CHIE",0,0));
  	add(new Receiver("CHIO",-1,2286324,28.2398,-16.8162,0.432,
  			"Chio, Canary Islands","ss","CHIO",0,0));
  	add(new Receiver("CHJJ",1978001,2286324,36.0483,138.995,0.275,
  			"Chichibu Outpost; Saitama, Honshu, Japan","ss","CHJJ",0,0));
  	add(new Receiver("CHKZ",-1,2286324,53.67611,70.61528,0.123,
  			"Chkalovo, Kazakhstan","ss","CHKZ",0,0));
  	add(new Receiver("CHM",1932001,2286324,42.319,69.603,0.512,
  			"Shymkent (Chimkent)","ss","CHM",0,0));
  	add(new Receiver("CHMS",-1,2286324,42.99861,74.75131,0.655,
  			"Chumysh, Kazakhstan","ss","CHMS",0,0));
  	add(new Receiver("CHMT",-1,2286324,46.91433,-113.252,2.077,
  			"Chamberlain Mountain, Montana,U.S.A.","ss","CHMT",0,0));
  	add(new Receiver("CHMZ",1987001,2286324,-16.8333,27.0667,1.278,
  			"Choma; Zambia","ss","CHMZ",0,0));
  	add(new Receiver("CHN",-1,2286324,4.96667,-75.6167,1.36,
  			"Chinchina, Colombia","ss","CHN",0,0));
  	add(new Receiver("CHNAR",1999176,2286324,38.271125,127.120957,0.1876,
  			"Korea_CHNAR_seisemic_array","ar","CHNAR",0,0));
  	add(new Receiver("CHNB",-1,2286324,38.2685,127.1185,0.238064,
  			"Chulwon, South Korea","ss","CHNB",0,0));
  	add(new Receiver("CHO",-1,2286324,35.725,140.84333,0.027,
  			"Chosi, Chiba,Japan","ss","CHO",0,0));
  	add(new Receiver("CHO1",-1,2286324,35.73667,140.86167,0.028,
  			"Chosi, Chiba,Japan","ss","CHO1",0,0));
  	add(new Receiver("CHOJ",-1,2286324,35.70269,140.85869,0.062,
  			"Chosi, Chiba,Japan","ss","CHOJ",0,0));
  	add(new Receiver("CHOS",-1,2286324,38.3868,26.055,0.842,
  			"Chios island, Greece","ss","CHOS",0,0));
  	add(new Receiver("CHRT",-1,2286324,19.8709,99.7827,0.439848,
  			"Chiangrai, Thailand","ss","CHRT",0,0));
  	add(new Receiver("CHT",-1,2286324,22.35,91.8167,0.035,
  			"Chittagong; Bangladesh","ss","CHT",0,0));
  	add(new Receiver("CHTH",-1,2286324,35.908,51.126,2.25,
  			"Charan, Tehran, Iran","ss","CHTH",0,0));
  	// CHTO passes the same first two doubles as CHG above (18.81381, 98.94381) but a
  	// sixth-position double of 0.316 where CHG passes 0.416. Both pass -1 and 2286324, and both
  	// descriptions read "Chiang Mai, Thailand".
  	add(new Receiver("CHTO",-1,2286324,18.81381,98.94381,0.316,
  			"Chiang Mai, Thailand","ss","CHTO",0,0));
  	add(new Receiver("CHUM",-1,2286324,63.88269,-152.31469,0.058,
  			"Lake Minchumina, Alaska,U.S.A.","ss","CHUM",0,0));
  	add(new Receiver("CHVG",-1,2286324,42.71833,42.08411,0.39,
  			"Ch'k'valeri, Georgia","ss","CHVG",0,0));
  	add(new Receiver("CHX",-1,2286324,60.063,-141.117,1.067,
  			"Chaix Hills, Alaska,U.S.A.","ss","CHX",0,0));
  	add(new Receiver("CHY1",-1,2286324,41.575,120.487,0.208,
  			"Chaoyang, China","ss","CHY1",0,0));
  	add(new Receiver("CIA",-1,2286324,31.565,-8.759,0.473,
  			"Chichaoua; Morocco","ss","CIA",0,0));
  	add(new Receiver("CIAC",-1,2286324,33.40186,-118.41372,0.467,
  			"Catalina I. Airport, California,U.S.A.","ss","CIAC",0,0));
  	add(new Receiver("CIF",-1,2286324,42.299,118.975,0.573,
  			"-","ss","CIF",0,0));
  	add(new Receiver("CIGN",-1,2286324,41.65418,14.90502,0.35,
  			"Sant'Elia a Pianisi, Italy","ss","CIGN",0,0));
  	add(new Receiver("CIGS",-1,2286324,13.69806,-89.17333,0.616,
  			"Centro de Investigaciones Geotecnicas, El Salvador","ss","CIGS",0,0));
  	add(new Receiver("CII",1994300,2286324,41.723,14.305,0.91,
  			"Carovilli; Molise, Italy","ss","CII",0,0));
  	add(new Receiver("CIN",-1,2286324,37.6,28.0867,0.12,
  			"Cine; Turkey","ss","CIN",0,0));
  	add(new Receiver("CING",2003323,2286324,43.3756,13.1954,0.626,
  			"Cingoli","ss","CING",0,0));
  	add(new Receiver("CIO",-1,2286324,43.195,13.144,0.956,
  			"Camerino (Monte d'Aria); Marche, Italy","ss","CIO",0,0));
  	add(new Receiver("CIR",1967001,2286324,-21.0133,31.58,0.43,
  			"Chiredzi; Zimbabwe","ss","CIR",0,0));
  	add(new Receiver("CIT",-1,2286324,52.02111,113.55194,0.79,
  			"Chita, Chitinskaya Oblast',Russia","ss","CIT",0,0));
  	add(new Receiver("CIVM",-1,2286324,19.10317,-98.98583,3.53,
  			"Cilcuayo, Mexico D.F.,Mexico","ss","CIVM",0,0));
  	add(new Receiver("CJM",-1,2286324,19.499,-105.043,0.129,
  			"Chamela; Jalisco, Mexico","ss","CJM",0,0));
  	add(new Receiver("CJR",1979001,2286324,46.7133,23.5981,0.75,
  			"Cluj; Romania","ss","CJR",0,0));
  	add(new Receiver("CJR1",1985335,2286324,46.7661,23.5514,0.345,
  			"Cluj; Romania","ss","CJR1",0,0));
  	add(new Receiver("CKE",-1,2286324,54.58769,-3.10589,0.304,
  			"Keswick, England,United Kingdom","ss","CKE",0,0));
  	add(new Receiver("CKFL",-1,2286324,36.4,6.72,0.96859,
  			"Kef-Lekhel","ss","CKFL",0,0));
  	add(new Receiver("CKHR",-1,2286324,36.01667,5.51217,1.28,
  			"Kef el Ahmar, Algeria","ss","CKHR",0,0));
  	add(new Receiver("CKI",-1,2286324,44.41972,8.27861,0.35,
  			"Cairo Montenotte, Italy","ss","CKI",0,0));
  	add(new Receiver("CKL",-1,2286324,61.1965,-152.338,1.265,
  			"Chakachamna Lake, Alaska,U.S.A.","ss","CKL",0,0));
  	add(new Receiver("CKO",1981012,2286324,45.9944,-77.45,0.1905,
  			"Chalk River; Ontario, Canada","ss","CKO",0,0));
  	// Passes 1962001 and 1986365. CLNS below has a similar description and nearby doubles but
  	// passes -1 and 2286324, so the two names carry different int pairs.
  	add(new Receiver("CL1S",1962001,1986365,56.85,124.9,0.65,
  			"Chul'man - old, Russia","ss","CL1S",0,0));
  	add(new Receiver("CLAN",-1,2286324,29.10306,-13.47611,0.356,
  			"Lanzarote, Canary Islands,Spain","ss","CLAN",0,0));
  	add(new Receiver("CLC",-1,2286324,35.81575,-117.5975,0.775,
  			"China Lake, California,U.S.A.","ss","CLC",0,0));
  	add(new Receiver("CLCH",-1,2286324,-33.39611,-70.53689,0.865,
  			"Cerro Calan, Santiago,Chile","ss","CLCH",0,0));
  	add(new Receiver("CLDR",-1,2286324,39.14311,43.917,2.087,
  			"Caldiran, Turkey","ss","CLDR",0,0));
  	// Passes 1904001 and 1992167, one of the widest gaps between first and second ints in this
  	// method. Only ATH's 1892001 among the rows seen here has a smaller first int.
  	add(new Receiver("CLE",1904001,1992167,41.4888,-81.5321,0.328,
  			"Cleveland; Ohio, U.S.A.","ss","CLE",0,0));
  	add(new Receiver("CLI",1981001,2286324,46.55,27.2833,0.502,
  			"Colonesti; Romania","ss","CLI",0,0));
  	add(new Receiver("CLI1",-1,2286324,39.758,119.093,0.082,
  			"-","ss","CLI1",0,0));
  	add(new Receiver("CLK",1963001,2286324,-15.68,34.9767,0.781,
  			"Chileka; Malawi","ss","CLK",0,0));
  	add(new Receiver("CLL",-1,2286324,51.30769,13.00261,0.23,
  			"Collm, Sachsen,Germany","ss","CLL",0,0));
  	add(new Receiver("CLLI",-1,2286324,42.47919,1.97411,1.411,
  			"Llivia, Spain","ss","CLLI",0,0));
  	add(new Receiver("CLNB",-1,2286324,32.2642,-103.879,1.045,
  			"Carlsbad, New Mexico,U.S.A.","ss","CLNB",0,0));
  	add(new Receiver("CLNS",-1,2286324,56.83694,124.89306,0.704,
  			"Chul'man, Sakha,Russia","ss","CLNS",0,0));
  	add(new Receiver("CLO",1982244,2286324,45.0739,22.8019,0.335,
  			"Closani; Romania","ss","CLO",0,0));
  	add(new Receiver("CLTB",-1,2286324,37.57858,13.21561,0.957,
  			"Caltabellotta, Sicily,Italy","ss","CLTB",0,0));
  	add(new Receiver("CLWO",-1,2286324,44.44908,-80.30133,0.485,
  			"Collingwood, Ontario,Canada","ss","CLWO",0,0));
  	add(new Receiver("CLX",-1,2286324,48.2084,-115.133,1.975,
  			"Calx Mountain, Montana,U.S.A.","ss","CLX",0,0));
  	add(new Receiver("CLZ",-1,2286324,51.8416,10.3724,0.68,
  			"Clausthal, Niedersachsen,Germany","ss","CLZ",0,0));
  	add(new Receiver("CMA1",-1,2286324,50.0821,-5.1274,0.042,
  			"Manaccan, England,United Kingdom","ss","CMA1",0,0));
  	add(new Receiver("CMAH",-1,2286324,36.625,7.41967,0.795,
  			"Djebel Manchoura, Algeria","ss","CMAH",0,0));
  	add(new Receiver("CMAR",-1,2286324,18.4575,98.9429,0.307,
  			"Chiang Mai Array Beam Reference Point; Thailand","ar","CMAR",0,0));
  	add(new Receiver("CMB",-1,2286324,38.03456,-120.3865,0.697,
  			"Columbia College, California,U.S.A.","ss","CMB",0,0));
  	add(new Receiver("CMC",-1,2286324,67.83333,-115.08333,0.031,
  			"Coppermine, Northwest Territories,Canada","ss","CMC",0,0));
  	add(new Receiver("CMER",-1,2286324,35.62,5.9,1.02,
  			"Merouana; Algeria","ss","CMER",0,0));
  	add(new Receiver("CMIG",2000001,2286324,17.091,-94.884,0.2,
  			"Colonia Cuauht?moc, Matias Romero; Oaxaca, Mexico","ss","CMIG",0,0));
  	add(new Receiver("CML",1981001,2286324,37.7708,-25.5459,0.291,
  			"Cha de Macela; Azores, Portugal","ss","CML",0,0));
  	add(new Receiver("CMLA",-1,2286324,37.76369,-25.52431,0.332,
  			"Cha da Macela, Azores,Portugal","ss","CMLA",0,0));
  	add(new Receiver("CMP",1943060,2286324,45.2683,25.0383,0.598,
  			"Campulung; Romania","ss","CMP",0,0));
  	add(new Receiver("CMS",-1,2286324,-31.48667,145.82833,0.255,
  			"Cobar Meteorology Stati*,New South Wales,Australia","ss","CMS",0,0));
  	add(new Receiver("CMSA",-1,2286324,-31.5375,145.69161,0.22,
  			"Cobar Meteorology Stati*,New South Wales,Australia","ss","CMSA",0,0));
  	add(new Receiver("CMW",1986152,2286324,48.4237,-122.119,1.19,
  			"Cultus Mountains; Washington, U.S.A.","ss","CMW",0,0));
  	add(new Receiver("CN2",-1,2286324,43.8014,125.448,0.23,
  			"Changchun, Jilin,China","ss","CN2",0,0));
  	add(new Receiver("CNB",-1,2286324,-35.315,149.363,0.85,
  			"Canberra M*,Australian Capital Territory,Australia","ss","CNB",0,0));
  	add(new Receiver("CNCB",1982001,2286324,-16.8127,-67.9821,4.325,
  			"Chanca; Bolivia","ss","CNCB",0,0));
  	add(new Receiver("CNG",1961001,2286324,-26.2917,32.1883,0.1,
  			"Changalane; Mozambique","ss","CNG",0,0));
  	add(new Receiver("CNI",-1,2286324,9.41667,-82.5168,0.02,
  			"Changuinola, Panama","ss","CNI",0,0));
  	add(new Receiver("CNIL",1986001,2286324,36.37,-6.0545,0.063,
  			"Conil; Andaluc?a, Spain","ss","CNIL",0,0));
  	add(new Receiver("CNL+C",-1,2286324,36.663,118.894,0.137,
  			"-","ss","CNL+C",0,0));
  	add(new Receiver("CNN",1927001,2286324,39.145,-84.4967,0.203,
  			"Cincinnati; Ohio, U.S.A.","ss","CNN",0,0));
  	add(new Receiver("CNNC",-1,2286324,35.23931,-77.89011,0.029,
  			"Cliffs of the Neuse, North Carolina,U.S.A.","ss","CNNC",0,0));
  	add(new Receiver("CNPM",-1,2286324,59.5258,-151.236,0.564,
  			"China Poot; Kenai Peninsula, Alaska, U.S.A.","ss","CNPM",0,0));
  	add(new Receiver("CNQ",1991007,2286324,49.3022,-68.0744,0.2,
  			"C?te-Nord (Baie Comeau); Qu?bec, Canada","ss","CNQ",0,0));
  	add(new Receiver("CNS",1987250,2286324,36.37,6.6125,0.67,
  			"Constantine; Algeria","ss","CNS",0,0));
  	add(new Receiver("CNS1+C",-1,2286324,28.182,112.931,0.081,
  			"Changsha(?), China","ss","CNS1+C",0,0));
  	add(new Receiver("CNTC",-1,2286324,58.2645,-155.88367,0.354704,
  			"Contact Creek, Alaska,U.S.A.","ss","CNTC",0,0));
  	add(new Receiver("COBT",-1,2286324,36.5197,36.2556,1.71,
  			"Iskenderun; Turkey","ss","COBT",0,0));
  	add(new Receiver("COCO",-1,2286324,-12.19011,96.83489,-0.069,
  			"West Island, Cocos Islands","ss","COCO",0,0));
  	add(new Receiver("CODM",-1,2286324,44.39083,9.85,0.35,
  			"Italy","ss","CODM",0,0));
  	add(new Receiver("COE",-1,2286324,37.25767,-121.6725,0.366,
  			"Willow Ranch, California,U.S.A.","ss","COE",0,0));
  	add(new Receiver("COI",-1,2286324,40.2067,-8.41833,0.14,
  			"Coimbra, Portugal","ss","COI",0,0));
  	add(new Receiver("COL",-1,2286324,64.9,-147.79333,0.32,
  			"College Outpost, Alaska,U.S.A.","ss","COL",0,0));
  	add(new Receiver("COLA",-1,2286324,64.87381,-147.85111,0.074,
  			"College, Alaska,U.S.A.","ss","COLA",0,0));
  	add(new Receiver("COLD",-1,2286324,67.22739,-150.20131,0.3773,
  			"Coldfoot, Alaska,U.S.A.","ss","COLD",0,0));
  	add(new Receiver("COLF",-1,2286324,45.5178,3.6945,0.74,
  			"Collangettes, Auvergne,France","ss","COLF",0,0));
  	add(new Receiver("COLI",1977126,2286324,46.1333,13.3783,0.25,
  			"Colloredo; Friuli-Venezia Giulia, Italy","ss","COLI",0,0));
  	add(new Receiver("COLM",1986001,2286324,19.1808,-103.691,0.7793,
  			"Colima; Colima, Mexico","ss","COLM",0,0));
  	add(new Receiver("CONA",-1,2286324,47.92825,15.86175,1.046,
  			"Conrad Observatory, Austria","ss","CONA",0,0));
  	add(new Receiver("COO",-1,2286324,-30.57778,151.89167,0.653,
  			"Cooney Tunnel, New South Wales,Australia","ss","COO",0,0));
  	add(new Receiver("COOL",-1,2286324,-30.8838,121.145,0.5,
  			"Coolgardie, Western Australia,Australia","ss","COOL",0,0));
  	add(new Receiver("COP",-1,2286324,55.68531,12.4325,0.013,
  			"Copenhagen, Denmark","ss","COP",0,0));
  	add(new Receiver("COR",-1,2286324,44.5857,-123.303,0.121,
  			"Corvallis, Oregon,U.S.A.","ss","COR",0,0));
  	add(new Receiver("CORF",-1,2286324,42.298,9.153,0.475,
  			"Corte, Corse","ss","CORF",0,0));
  	add(new Receiver("CORM",-1,2286324,40.1785,34.63019,1.292,
  			"Corum, Turkey","ss","CORM",0,0));
  	add(new Receiver("COW",-1,2286324,33.38167,-80.69933,0.06,
  			"Cow Castle Creek, South Carolina,U.S.A.","ss","COW",0,0));
  	add(new Receiver("COWI",-1,2286324,46.10031,-89.13689,0.5233,
  			"Conover, North America,Indonesia","ss","COWI",0,0));
  	add(new Receiver("COZ",1974001,2286324,45.3205,24.3425,1.61,
  			"Cozia; Romania","ss","COZ",0,0));
  	add(new Receiver("CP2",-1,2286324,61.2642,-152.242,1.981,
  			"Crater Peak Two, Alaska,U.S.A.","ss","CP2",0,0));
  	add(new Receiver("CPA",-1,2286324,32.9805,71.4237,0.335,
  			"Chapri; Pakistan","ss","CPA",0,0));
  	add(new Receiver("CPB",1980191,2286324,17.64,-61.826,0.005,
  			"Codrington; Barbuda, Antigua and Barbuda","ss","CPB",0,0));
  	add(new Receiver("CPCT",-1,2286324,35.44975,-84.52181,0.275,
  			"Cooper Cave, Tennessee,U.S.A.","ss","CPCT",0,0));
  	add(new Receiver("CPD",-1,2286324,18.03681,-65.91511,0.385,
  			"Cerro la Pandura, Puerto Rico","ss","CPD",0,0));
  	add(new Receiver("CPNY",-1,2286324,40.79119,-73.96,0.027,
  			"Central Park, New York,U.S.A.","ss","CPNY",0,0));
  	// An "ar" row whose second int, 1980305, is below 2286324, unlike the other "ar" rows seen so
  	// far. Its first int is 1963044. Code that filters by type code cannot assume every "ar" row
  	// carries 2286324.
  	add(new Receiver("CPO",1963044,1980305,35.5948,-85.5704,0.574,
  			"Cumberland Plateau; Tennessee, U.S.A.","ar","CPO",0,0));
  	add(new Receiver("CPRX",-1,2286324,33.0308,-103.867,1.356,
  			"Cap Rock, New Mexico,U.S.A.","ss","CPRX",0,0));
  	add(new Receiver("CPUP",1994202,2286324,-26.330664,-57.330952,0.1323,
  			"Villa Florida, Paraguay","ss","CPUP",0,0));
  	// Passes 1961001 and 1991014. Rows like this, together with CLE, CHC and CPO, supply the
  	// analysis in main with rows whose second int is far below the common value.
  	add(new Receiver("CPX",1961001,1991014,36.93,-116.055,1.285,
  			"CP-1; Nevada, U.S.A.","ss","CPX",0,0));
  	add(new Receiver("CQI",-1,2286324,29.422,106.574,0.255,
  			"-","ss","CQI",0,0));
  	add(new Receiver("CRA",-1,2286324,48.28333,25.93333,0.242,
  			"Chernovtsy, Ukraine","ss","CRA",0,0));
  	add(new Receiver("CRAJ",-1,2286324,28.2649,-16.5969,2.474,
  			"Montana Rajada, Canary Islands","ss","CRAJ",0,0));
  	add(new Receiver("CRAR",-1,2286324,44.325,23.7999,0.125,
  			"CRAIOVA, Romania","ss","CRAR",0,0));
  	add(new Receiver("CRE",-1,2286324,43.61972,11.95083,1.17,
  			"Caprese Michel, Italy","ss","CRE",0,0));
  	add(new Receiver("CRES",-1,2286324,45.82597,15.45689,0.431,
  			"Cresnjevec Ostr, Slovenia","ss","CRES",0,0));
  	add(new Receiver("CRF",1970182,2286324,46.825,-119.387,0.189,
  			"Corfu; Washington, U.S.A.","ss","CRF",0,0));
  	add(new Receiver("CRM",1973001,2286324,14.7537,-60.9155,0.18,
  			"Caravelle; Martinique","ss","CRM",0,0));
  	add(new Receiver("CROR",-1,2286324,44.9828,-120.988,1.015,
  			"Criterion Ridge, Oregon,U.S.A.","ss","CROR",0,0));
  	add(new Receiver("CRP",-1,2286324,61.267,-152.155,1.622,
  			"Crater Peak, Alaska,U.S.A.","ss","CRP",0,0));
  	add(new Receiver("CRPR",-1,2286324,18.00639,-67.10961,0.006,
  			"Cabo Rojo, PR, Puerto Rico","ss","CRPR",0,0));
  	add(new Receiver("CRQ2",-1,2286324,50.1669,-5.16861,0.152,
  			"Rosemanowes 2, England,United Kingdom","ss","CRQ2",0,0));
  	add(new Receiver("CRS",-1,2286324,56.9,118.26889,0.7,
  			"Chara, Irkutskaya Oblast',Russia","ss","CRS",0,0));
  	add(new Receiver("CRT",-1,2286324,37.19,-3.59556,0.774,
  			"Cartuja, Spain","ss","CRT",0,0));
  	add(new Receiver("CRUN",-1,2286324,11.98331,-86.3,0.93,
  			"El Crucero, Nicaragua","ss","CRUN",0,0));
  	add(new Receiver("CRVS",-1,2286324,48.90219,21.46139,0.476,
  			"Cervenica-Dubnik, Slovakia","ss","CRVS",0,0));
  	add(new Receiver("CRZF",-1,2286324,-46.42964,51.86122,0.14,
  			"Crozet Islands, Crozet Islands","ss","CRZF",0,0));
  	add(new Receiver("CSA1",-1,2286324,50.3527,-4.8919,0.112,
  			"St Austell, England,United Kingdom","ss","CSA1",0,0));
  	add(new Receiver("CSC",-1,2286324,34.0,-81.03333,0.094,
  			"Columbia, South Carolina,U.S.A.","ss","CSC",0,0));
  	add(new Receiver("CSF",-1,2286324,54.44781,-3.243,0.54,
  			"Scaffel, England,United Kingdom","ss","CSF",0,0));
  	add(new Receiver("CSI",1979121,2286324,39.7765,16.2894,0.507,
  			"Cassano Ionio; Calabria, Italy","ss","CSI",0,0));
  	add(new Receiver("CSLB",-1,2286324,37.93744,14.05786,0.583,
  			"Castelbuono, Sicily,Italy","ss","CSLB",0,0));
  	add(new Receiver("CSNT",-1,2286324,43.47222,11.29111,0.573,
  			"Castellina Chianti, Italy","ss","CSNT",0,0));
  	add(new Receiver("CSOR",-1,2286324,42.37561,1.13389,1.227,
  			"Sort, Spain","ss","CSOR",0,0));
  	add(new Receiver("CSS",-1,2286324,34.96222,33.33056,0.396,
  			"Prodhromos, Cyprus","ss","CSS",0,0));
  	add(new Receiver("CSSN",-1,2286324,40.86083,15.02389,0.69,
  			"Cassano Irpino, Italy","ss","CSSN",0,0));
  	add(new Receiver("CSTJ",1990083,2286324,31.12,36.677,0.76,
  			"Casr Tuba; Jordan","ss","CSTJ",0,0));
  	add(new Receiver("CSU",-1,2286324,32.986,-80.07067,0.00537,
  			"Charleston Southern Univers*,South Carolina,U.S.A.","ss","CSU",0,0));
  	add(new Receiver("CTA",-1,2286324,-20.0883,146.254,0.357,
  			"Charters Towers, Queensland,Australia","ss","CTA",0,0));
  	add(new Receiver("CTAO",-1,2286324,-20.0883,146.254,0.357,
  			"Charters Towers, Queensland,Australia","ss","CTAO",0,0));
  	add(new Receiver("CTEI",-1,2286324,36.063,6.40633,1.285,
  			"Djebel Teioualt, Algeria","ss","CTEI",0,0));
  	add(new Receiver("CTFE",-1,2286324,28.4794,-16.2622,0.27,
  			"Tenerife, Canary Islands,Spain","ss","CTFE",0,0));
  	add(new Receiver("CTGM",-1,2286324,60.965,-141.333,1.554,
  			"Chitina Glacier, Alaska,U.S.A.","ss","CTGM",0,0));
  	add(new Receiver("CTI",-1,2286324,46.04814,11.64983,1.189,
  			"Castel Tesino, Italy","ss","CTI",0,0));
  	add(new Receiver("CTK",1991001,2286324,40.69,34.8261,1.25,
  			"?atak; Turkey","ss","CTK",0,0));
  	add(new Receiver("CTKT",-1,2286324,40.62306,34.78972,1.65,
  			"Corum, Turkey","ss","CTKT",0,0));
  	add(new Receiver("CTT",1978213,2286324,41.1473,28.4297,0.324,
  			"?atalca; Turkey","ss","CTT",0,0));
  	add(new Receiver("CTU",-1,2286324,40.6925,-111.75033,1.731,
  			"Camp Tracy, Utah,U.S.A.","ss","CTU",0,0));
  	add(new Receiver("CUC",-1,2286324,39.99311,15.81561,0.665,
  			"Castrocucco, Italy","ss","CUC",0,0));
  	add(new Receiver("CUKT",-1,2286324,37.2474,43.6076,1.298,
  			"Cukurca, Turkey","ss","CUKT",0,0));
  	add(new Receiver("CUM",-1,2286324,10.465,-64.17,0.024,
  			"Cumana, Venezuela","ss","CUM",0,0));
  	add(new Receiver("CUPV",2002296,2286324,10.057,-65.788,0.668,
  			"C?pira","ss","CUPV",0,0));
  	add(new Receiver("CUR",-1,1985151,50.097,88.352,1.5,
  			"Chagan-Uzun; Respublika Altay, Russia","ss","CUR",0,0));
  	add(new Receiver("CURV",2002171,2286324,10.013,-69.961,0.75,
  			"Curarigua","ss","CURV",0,0));
  	add(new Receiver("CUT",-1,2286324,62.4047,-150.269,0.168,
  			"Chulitna, Alaska,U.S.A.","ss","CUT",0,0));
  	add(new Receiver("CUX",-1,2286324,25.028,101.535,1.84,
  			"-","ss","CUX",0,0));
  	add(new Receiver("CVA",-1,2286324,60.5465,-145.749,0.09,
  			"Cordova, Alaska,U.S.A.","ss","CVA",0,0));
  	add(new Receiver("CVF",-1,2286324,42.5675,8.86944,0.53,
  			"Calvi, Corse,France","ss","CVF",0,0));
  	add(new Receiver("CVL",-1,2286324,37.98139,-78.46083,0.167,
  			"Charlottesville, Virginia,U.S.A.","ss","CVL",0,0));
  	add(new Receiver("CVO",1982244,2286324,45.8222,26.1739,0.635,
  			"Covasna; Romania","ss","CVO",0,0));
  	add(new Receiver("CVP",1976122,2286324,17.703,121.822,0.06,
  			"Callao Caves; Luzon, Philippines","ss","CVP",0,0));
  	// Passes -1 and 1995031. CAVT, earlier in the method, has close doubles (37.67883, 12.7556
  	// versus 37.678, 12.792) and a similar description but passes -1 and 2286324, and it is added
  	// under a different name.
  	add(new Receiver("CVT",-1,1995031,37.678,12.792,0.003242,
  			"Castelvetrano; Sicilia, Italy","ss","CVT",0,0));
  	add(new Receiver("CWB",-1,2286324,53.1581,-131.997,0.62,
  			"Cumshewa, British Columbia,Canada","ss","CWB",0,0));
  	add(new Receiver("CWC",1965288,2286324,36.43988,-118.08016,1.595,
  			"Cottonwood Creek, Lone Pine, CA, USA","ss","CWC",0,0));
  	add(new Receiver("CWF",-1,2286324,52.7383,-1.30722,0.186,
  			"Charnwood Forest, England,United Kingdom","ss","CWF",0,0));
  	add(new Receiver("CWPT",-1,2286324,36.00911,-89.62639,0.076,
  			"Cottonwood Point, Missouri,U.S.A.","ss","CWPT",0,0));
  	add(new Receiver("CYK",-1,2286324,60.083,-142.485,0.003,
  			"Cape Yakataga, Alaska,U.S.A.","ss","CYK",0,0));
  	add(new Receiver("CYP",-1,2286324,51.29333,23.3,0.1,
  			"Chylin, Poland","ss","CYP",0,0));
  	add(new Receiver("CZI",-1,2286324,39.2183,16.1336,1.7,
  			"Monte Cocuzzo; Calabria, Italy","ss","CZI",0,0));
  	add(new Receiver("D10A",-1,2286324,47.0547,-117.2759,0.775,
  			"Pine Farm, Oakesdale, Washington,U.S.A.","ss","D10A",0,0));
  	add(new Receiver("D11A",-1,2286324,47.0477,-116.3353,0.849,
  			"Quince Farm, Fernwood, Idaho,U.S.A.","ss","D11A",0,0));
  	add(new Receiver("D20A",-1,2286324,47.0911,-108.1362,0.902,
  			"Rowan Ranch, Winnett, Montana,U.S.A.","ss","D20A",0,0));
  	add(new Receiver("D21A",-1,2286324,47.0658,-106.9939,0.934,
  			"La Casta Ranch, Jordon, Montana,U.S.A.","ss","D21A",0,0));
  	add(new Receiver("D23A",-1,2286324,47.173,-105.2071,0.895,
  			"Lindsay, Montana,U.S.A.","ss","D23A",0,0));
  	add(new Receiver("DABA",-1,2286324,31.0098,28.2814,0.092,
  			"Dabaa, Egypt","ss","DABA",0,0));
  	add(new Receiver("DABV",2002107,2286324,10.922,-70.636,0.152,
  			"Dabajuro","ss","DABV",0,0));
  	add(new Receiver("DAC",-1,2286324,36.277,-117.59369,1.8136,
  			"Darwin (Calif), California,U.S.A.","ss","DAC",0,0));
  	add(new Receiver("DAF",-1,2286324,11.6077,42.5292,0.27,
  			"Dafare, Djibouti","ss","DAF",0,0));
  	// First of two DAG rows, both "ss". This one passes 1972245 and 1998229 and a negative sixth
  	// double (-0.034298). The next passes 1998230 and 2286324 with a positive sixth double
  	// (0.073327), so its first int is exactly one past this row's second.
  	add(new Receiver("DAG",1972245,1998229,76.77,-18.77,-0.034298,
  			"Danmarkshavn, Greenland","ss","DAG",0,0));
  	// Second DAG row, with the same description but slightly different doubles (76.772, -18.654).
  	// As with BOSA and BRAR, the name appears twice in this method, and both rows reach add.
  	add(new Receiver("DAG",1998230,2286324,76.772,-18.654,0.073327,
  			"Danmarkshavn, Greenland","ss","DAG",0,0));
  	add(new Receiver("DAJ",-1,2286324,32.553,111.525,0.125,
  			"-","ss","DAJ",0,0));
  	add(new Receiver("DAL",1953348,2286324,32.8461,-96.7839,0.187,
  			"Dallas; Texas, U.S.A.","ss","DAL",0,0));
  	add(new Receiver("DALT",2004230,2286324,36.7691,28.6371,0.548,
  			"Dalyan (Mudla)","ss","DALT",0,0));
  	add(new Receiver("DAMV",-1,2286324,35.63019,51.97081,2.3,
  			"Damavand, Iran","ss","DAMV",0,0));
  	add(new Receiver("DANN",1994091,2286324,28.35,83.76,2.5,
  			"Dangsing; Nepal","ss","DANN",0,0));
  	add(new Receiver("DAQ",1988350,2286324,47.9644,-71.2425,0.939,
  			"Lac Daran; Qu?bec, Canada","ss","DAQ",0,0));
  	add(new Receiver("DAT",-1,2286324,36.729,27.5778,1.1,
  			"Datca, Turkey","ss","DAT",0,0));
  	add(new Receiver("DAU",-1,2286324,40.4125,-111.256,2.771,
  			"Daniels Canyon, Utah,U.S.A.","ss","DAU",0,0));
  	add(new Receiver("DAV",1964237,2286324,7.07,125.579,0.1457,
  			"Davao; Mindanao, Philippines","ss","DAV",0,0));
  	add(new Receiver("DAVA",-1,2286324,47.28667,9.88028,1.602,
  			"Damuels, Austria","ss","DAVA",0,0));
  	add(new Receiver("DAVON",-1,2286324,46.83681,9.79669,2.8,
  			"Davos, Switzerland","ss","DAVON",0,0));
  	add(new Receiver("DAVOS",-1,2286324,46.83939,9.79389,2.8,
  			"Davos, Switzerland","ss","DAVOS",0,0));
  	add(new Receiver("DAVOX",-1,2286324,46.7805,9.87952,1.83,
  			"Davos/Dischmatal, Switzerland","ss","DAVOX",0,0));
  	add(new Receiver("DAWY",-1,2286324,64.0655,-139.391,0.808,
  			"Dawson, Yukon Territory,Canada","ss","DAWY",0,0));
  	add(new Receiver("DBAS",-1,2286324,27.21,35.97,0.452,
  			"Duba, Saudi Arabia","ss","DBAS",0,0));
  	add(new Receiver("DBC",1974001,2286324,43.02,46.83,0.9,
  			"Dubki; Dagestan, Russia","ss","DBC",0,0));
  	add(new Receiver("DBIC",-1,2286324,6.67008,-4.85631,0.025,
  			"Dimbokro, Ivory Coast","ss","DBIC",0,0));
  	add(new Receiver("DBN",-1,2286324,52.10167,5.17667,0.003,
  			"De Bilt, Netherlands","ss","DBN",0,0));
  	add(new Receiver("DBV",-1,2286324,21.39,103.025,1.05,
  			"Dien Bien Phu; Vietnam","ss","DBV",0,0));
  	add(new Receiver("DCID1",-1,2286324,43.5945,-111.1845,1.871,
  			"Drake Creek, Idaho, U.S.A.","ss","DCID1",0,0));
  	add(new Receiver("DCN",-1,2286324,53.3439,-7.27667,0.15,
  			"Croghan, Ireland","ss","DCN",0,0));
  	add(new Receiver("DCO",-1,2286324,50.32,-3.87239,0.41,
  			"Combe Farm, England,United Kingdom","ss","DCO",0,0));
  	add(new Receiver("DDI",-1,2286324,30.3225,78.0556,0.682,
  			"Dehra Dun; Uttaranchal, India","ss","DDI",0,0));
  	add(new Receiver("DDK",-1,2286324,53.3869,-6.33917,0.085,
  			"Dunsink Observatory, Ireland","ss","DDK",0,0));
  	add(new Receiver("DDR",-1,2286324,35.9983,139.193,0.8,
  			"Dodaira, Saitama,Japan","ss","DDR",0,0));
  	add(new Receiver("DECC",2000223,2286324,34.25353,-118.33383,0.519,
  			"Green Verdugo Microwave Site, Sunland, CA, USA","ss","DECC",0,0));
  	add(new Receiver("DEG",1988061,2286324,16.3132,-61.0598,0.575,
  			"La D?sirade; Guadeloupe","ss","DEG",0,0));
  	add(new Receiver("DEIG",-1,2286324,20.30117,-99.03533,1.994,
  			"Demacu, Mexico D.F.,Mexico","ss","DEIG",0,0));
  	add(new Receiver("DELO",-1,2286324,44.51769,-77.61858,0.213,
  			"Deloro Mine, Ontario,Canada","ss","DELO",0,0));
  	add(new Receiver("DENT",-1,2286324,37.754,29.033,0.637,
  			"Denizli; Turkey","ss","DENT",0,0));
  	add(new Receiver("DESE",-1,2286324,11.118,39.6352,2.538,
  			"Dese, Ethiopia","ss","DESE",0,0));
  	add(new Receiver("DEV",1975084,2286324,45.8833,22.9033,0.25,
  			"Deva; Romania","ss","DEV",0,0));
  	add(new Receiver("DFR",-1,2286324,60.592,-152.686,1.097,
  			"Drift River, Alaska,U.S.A.","ss","DFR",0,0));
  	add(new Receiver("DFRA",-1,2286324,36.545,5.87694,1.187,
  			"Djebel Bou Affroun, Algeria","ss","DFRA",0,0));
  	add(new Receiver("DGAR",-1,2286324,-7.41211,72.4525,-0.100647,
  			"Diego Garcia, Chagos Archipelago","ss","DGAR",0,0));
  	add(new Receiver("DGI",-1,2286324,40.31819,9.60669,0.343,
  			"Dorgali Grotta, Sardinia,Italy","ss","DGI",0,0));
  	add(new Receiver("DGMT",-1,2286324,48.47019,-104.19589,0.646,
  			"Dagmar, Montana,U.S.A.","ss","DGMT",0,0));
  	add(new Receiver("DGRG",-1,2286324,41.45072,45.37317,0.69,
  			"David-gareji, Georgia","ss","DGRG",0,0));
  	add(new Receiver("DHBB",-1,2286324,14.571,44.39,2.46,
  			"Dhamar BB, Yemen","ss","DHBB",0,0));
  	add(new Receiver("DHJN",1990164,2286324,17.66,43.489,2.4,
  			"Zahran al Janub; Saudi Arabia","ss","DHJN",0,0));
  	add(new Receiver("DHLJ",1990054,2286324,30.82,35.402,-0.08,
  			"Dahl; Jordan","ss","DHLJ",0,0));
  	// Passes 1976016 and 1992083. Its second name repeats its own name, and the final doubles are
  	// 0 and 0, like the other "ss" rows in this stretch.
  	add(new Receiver("DHN",1976016,1992083,42.8255,-78.193,0.491,
  			"Doyle Hill; New York, U.S.A.","ss","DHN",0,0));
  	add(new Receiver("DHR",1986001,2286324,26.3039,50.1389,0.072,
  			"Dhahran; Saudi Arabia","ss","DHR",0,0));
  	add(new Receiver("DHW2",-1,2286324,47.9853,-119.77,0.884,
  			"Dyer Hill 2, Washington,U.S.A.","ss","DHW2",0,0));
  	add(new Receiver("DIGO",-1,2286324,40.4147,43.3742,2.278,
  			"Kars, Turkey","ss","DIGO",0,0));
  	add(new Receiver("DIKM",-1,2286324,41.6496,35.2578,0.258,
  			"Dikmen, Turkey","ss","DIKM",0,0));
  	add(new Receiver("DIM",-1,2286324,42.05,25.5333,0.16,
  			"Dimitrovgrad; Bulgaria","ss","DIM",0,0));
  	add(new Receiver("DIV",-1,2286324,61.1295,-145.77169,0.931,
  			"Divide, Alaska,U.S.A.","ss","DIV",0,0));
  	add(new Receiver("DIVS",-1,2286324,44.0981,19.9917,1.0,
  			"Divcibare, Serbia","ss","DIVS",0,0));
  	add(new Receiver("DIX",-1,2286324,46.08007,7.40815,2.41,
  			"Grande Dixence, Switzerland","ss","DIX",0,0));
  	add(new Receiver("DIY",-1,2286324,37.89581,40.22631,0.9,
  			"Diyarbakir, Turkey","ss","DIY",0,0));
  	add(new Receiver("DJNS",-1,2286324,17.7014,43.5449,2.25,
  			"Zahran al Janub, Saudi Arabia","ss","DJNS",0,0));
  	add(new Receiver("DKM",-1,2286324,53.2553,-6.26444,0.28,
  			"Kilmashogue, Ireland","ss","DKM",0,0));
  	add(new Receiver("DL2",-1,2286324,38.9061,121.628,0.062,
  			"Dalian, Liaoning,China","ss","DL2",0,0));
  	add(new Receiver("DLA",1975152,2286324,42.8583,-81.5733,0.227,
  			"Delaware; Ontario, Canada","ss","DLA",0,0));
  	add(new Receiver("DLBC",-1,2286324,58.4372,-130.027,0.978,
  			"Dease Lake, British Columbia,Canada","ss","DLBC",0,0));
  	add(new Receiver("DLE",-1,2286324,53.2872,-6.54361,0.14,
  			"Lyons Estate, Ireland","ss","DLE",0,0));
  	add(new Receiver("DLF",-1,2286324,53.2958,-6.53139,0.096,
  			"Lyons Farm, Ireland","ss","DLF",0,0));
  	add(new Receiver("DLMT",-1,2286324,45.3625,-112.59639,1.569,
  			"Dillon, Montana,U.S.A.","ss","DLMT",0,0));
  	add(new Receiver("DMK",-1,2286324,41.82161,27.75725,0.315,
  			"Demirkoy, Turkey","ss","DMK",0,0));
  	add(new Receiver("DMN",1980087,2286324,27.609,85.106,2.225,
  			"Daman; Nepal","ss","DMN",0,0));
  	add(new Receiver("DMPH",1993184,2286324,7.083,125.508,0.15,
  			"Davao City--Mintal; Mindanao, Philippines","ss","DMPH",0,0));
  	add(new Receiver("DMS",-1,2286324,53.3406,-6.24861,0.005,
  			"Dublin Merrion Square, Ireland","ss","DMS",0,0));
  	add(new Receiver("DMU",-1,2286324,53.8989,-6.91056,0.28,
  			"Kingscourt, Ireland","ss","DMU",0,0));
  	add(new Receiver("DMUB",-1,2286324,53.9,-6.90861,0.28,
  			"Kingscourt, Ireland","ss","DMUB",0,0));
  	add(new Receiver("DNZL",-1,2286324,37.6897,29.0464,1.716,
  			"?akiroluk, Turkey","ss","DNZL",0,0));
  	add(new Receiver("DOBS",-1,2286324,46.14947,15.46914,0.425,
  			"Dobrina, Slovenia","ss","DOBS",0,0));
  	add(new Receiver("DOC",-1,2286324,46.9069,26.55,0.33,
  			"Dochia, Romania","ss","DOC",0,0));
  	add(new Receiver("DOI",-1,2286324,44.50414,7.24664,1.039,
  			"San Damiano, Italy","ss","DOI",0,0));
  	// "ar" row with first int 2008276, larger than 224A's 2008059, which is the only other first
  	// int seen above 2008000 in this method. Its description uses underscores in place of spaces.
  	add(new Receiver("DOMAR",2008276,2286324,47.693733,113.0616,1.03,
  			"Choybalsan_Dornod_Province_Mongolia","ar","DOMAR",0,0));
  	add(new Receiver("DOMB",-1,2286324,62.04239,9.06419,0.66,
  			"Dombas, Norway","ss","DOMB",0,0));
  	add(new Receiver("DOMF",-1,2286324,50.1288,3.861,0.145,
  			"Dompierre-sur-Helpe; Nord-Pas-de-Calais, France","ss","DOMF",0,0));
  	add(new Receiver("DOT",-1,2286324,63.6487,-144.062,0.671,
  			"Dot Lake, Alaska,U.S.A.","ss","DOT",0,0));
  	add(new Receiver("DOU",-1,2286324,50.096,4.595,0.224,
  			"Dourbes, Belgium","ss","DOU",0,0));
  	add(new Receiver("DPC",-1,2286324,50.35019,16.32219,0.748,
  			"Dobruska-Polom, Czech Republic","ss","DPC",0,0));
  	add(new Receiver("DPS",1977335,2286324,40.61,14.3651,0.456,
  			"Deserto Penisola Sorrentina; Campania, Italy","ss","DPS",0,0));
  	add(new Receiver("DPW",-1,2286324,47.8706,-118.203,0.892,
  			"Davenport, Washington,U.S.A.","ss","DPW",0,0));
  	add(new Receiver("DRA",-1,2286324,44.6786,24.2561,0.18,
  			"Dragasani, Romania","ss","DRA",0,0));
  	add(new Receiver("DRE",1982354,2286324,46.1733,13.6433,0.81,
  			"Drenchia; Friuli-Venezia Giulia, Italy","ss","DRE",0,0));
  	add(new Receiver("DRGI",-1,2286324,31.593,35.392,0.012,
  			"Dragot; Israel","ss","DRGI",0,0));
  	add(new Receiver("DRGR",-1,2286324,46.79161,22.71111,0.921,
  			"Romania","ss","DRGR",0,0));
  	add(new Receiver("DRLN",1993350,2286324,49.256,-57.5042,0.238,
  			"Deer Lake; Newfoundland, Canada","ss","DRLN",0,0));
  	add(new Receiver("DRP",-1,2286324,31.744,70.2028,0.638,
  			"Drazinda; Pakistan","ss","DRP",0,0));
  	add(new Receiver("DSB",-1,2286324,53.24519,-6.37619,0.236,
  			"Dublin, Ireland","ss","DSB",0,0));
  	add(new Receiver("DSH",1939001,2286324,38.5583,68.775,0.847,
  			"Dushanbe (Stalinabad); Tajikistan","ss","DSH",0,0));
  	add(new Receiver("DSI",1986198,2286324,31.57,35.38,0.2,
  			"Dead Sea--Mount Hatzatzon; Israel","ss","DSI",0,0));
  	add(new Receiver("DST",-1,2286324,39.6055,28.628,0.685,
  			"Dursunbey, Turkey","ss","DST",0,0));
  	add(new Receiver("DTMT",-1,2286324,15.233,-61.352,0.496,
  			"Tete Morne; Dominica","ss","DTMT",0,0));
  	add(new Receiver("DUG",1993049,2286324,40.195,-112.8133,1.477,
  			"Dugway, Tooele County, Utah, USA","ss","DUG",0,0));
  	add(new Receiver("DUI",-1,2286324,41.65889,14.45806,0.918,
  			"Duronia, Italy","ss","DUI",0,0));
  	// Its description, "station located manually, ABCE-P", is not a place name, unlike most rows.
  	// Its sixth-position double carries more digits (3.36045) than many neighbours. Both pass
  	// through to Receiver unchanged.
  	add(new Receiver("DUL+C",-1,2286324,36.28,98.1175,3.36045,
  			"station located manually, ABCE-P","ss","DUL+C",0,0));
  	add(new Receiver("DUR",-1,2286324,54.7684,-1.585,0.103,
  			"Durham; England, United Kingdom","ss","DUR",0,0));
  	add(new Receiver("DUS",-1,2286324,42.09025,44.70189,0.946,
  			"Dusheti, Georgia","ss","DUS",0,0));
  	add(new Receiver("DVD",-1,2286324,8.43583,-82.4506,0.02,
  			"David, Panama","ss","DVD",0,0));
  	add(new Receiver("DVTC",-1,2286324,32.65914,-116.10061,0.881,
  			"Desert V Tower, California,U.S.A.","ss","DVTC",0,0));
  	add(new Receiver("DWPF",-1,2286324,28.11031,-81.43281,-0.1424,
  			"Disney, Florida,U.S.A.","ss","DWPF",0,0));
  	add(new Receiver("DWS",-1,2286324,15.56847,-61.31131,0.061,
  			"Wesley, Dominica","ss","DWS",0,0));
  	add(new Receiver("DYA",-1,2286324,50.4352,-3.93089,0.28,
  			"Yadsworthy, England,United Kingdom","ss","DYA",0,0));
  	add(new Receiver("DZM",-1,2286324,-22.071,166.444,0.905,
  			"Mont Dzumac, New Caledonia","ss","DZM",0,0));
  	add(new Receiver("E21A",-1,2286324,46.5408,-107.0757,0.834,
  			"Spruce Ranch, Vananda, Montana,U.S.A.","ss","E21A",0,0));
  	add(new Receiver("E22A",-1,2286324,46.4386,-105.9488,0.784,
  			"Miles City, Montana,U.S.A.","ss","E22A",0,0));
  	add(new Receiver("E23A",-1,2286324,46.4978,-105.3062,0.75,
  			"Ismay, Montana,U.S.A.","ss","E23A",0,0));
  	add(new Receiver("E24A",-1,2286324,46.5608,-104.3073,0.912,
  			"Baker, Montana,U.S.A.","ss","E24A",0,0));
  	add(new Receiver("EAB",1969001,2286324,56.1881,-4.34,0.25,
  			"Aberfoyle; Scotland, United Kingdom","ss","EAB",0,0));
  	add(new Receiver("EADA",-1,2286324,38.16731,-4.57711,0.565,
  			"Adamuz, Spain","ss","EADA",0,0));
  	add(new Receiver("EALB",-1,2286324,35.93989,-3.03431,0.02,
  			"Alboran, Spain","ss","EALB",0,0));
  	add(new Receiver("EALH",-1,2286324,37.8581,-1.41972,0.294,
  			"Alhama de Murcia, Spain","ss","EALH",0,0));
  	add(new Receiver("EALK",2003211,2286324,43.2197,-1.5071,0.965,
  			"Alkurruntz","ss","EALK",0,0));
  	add(new Receiver("EANR",-1,2286324,35.95,1.1,0.727,
  			"'A?n N'Sour; Algeria","ss","EANR",0,0));
  	add(new Receiver("EARA",-1,2286324,42.7727,-1.5797,0.476,
  			"Aranguren, Spain","ss","EARA",0,0));
  	add(new Receiver("EARI",-1,2286324,43.30119,-5.20989,0.68,
  			"Arriondas, Spain","ss","EARI",0,0));
  	add(new Receiver("EAST",1999001,2286324,22.383,120.848,0.445,
  			"Anshuo; China (Taiwan)","ss","EAST",0,0));
  	add(new Receiver("EAU",-1,2286324,55.8454,-3.44739,0.359,
  			"Auchinoon, Scotland,United Kingdom","ss","EAU",0,0));
  	add(new Receiver("EB9",-1,2286324,44.4269,10.4132,0.001,
  			"-","ss","EB9",0,0));
  	add(new Receiver("EBAD",-1,2286324,38.75561,-7.01331,0.221,
  			"Badajoz, Spain","ss","EBAD",0,0));
  	add(new Receiver("EBAJ",-1,2286324,28.53989,-16.34339,0.239,
  			"Bajamar, Spain","ss","EBAJ",0,0));
  	add(new Receiver("EBAN",-1,2286324,38.1643,-3.78567,0.46,
  			"Banos Encina, Spain","ss","EBAN",0,0));
  	add(new Receiver("EBEN",-1,2286324,38.70381,-0.225,0.764,
  			"Beniarda, Spain","ss","EBEN",0,0));
  	add(new Receiver("EBER",-1,2286324,36.89789,-2.88961,1.69,
  			"Berja, Spain","ss","EBER",0,0));
  	add(new Receiver("EBG",-1,2286324,46.9097,-120.568,0.805,
  			"Ellensburg, Washington,U.S.A.","ss","EBG",0,0));
  	add(new Receiver("EBH",-1,2286324,56.2481,-3.50806,0.375,
  			"Black Hill, Scotland,United Kingdom","ss","EBH",0,0));
  	add(new Receiver("EBI",-1,2286324,46.8375,-116.118,1.765,
  			"Elk Butte, Idaho,U.S.A.","ss","EBI",0,0));
  	add(new Receiver("EBIE",-1,2286324,42.68619,0.14281,2.13,
  			"Bielsa, Spain","ss","EBIE",0,0));
  	add(new Receiver("EBL",-1,2286324,55.7733,-3.04361,0.365,
  			"Broad Law, Scotland,United Kingdom","ss","EBL",0,0));
  	add(new Receiver("EBNR",-1,2286324,36.2905,1.53017,0.636,
  			"Beni Rached, Algeria","ss","EBNR",0,0));
  	add(new Receiver("EBR",-1,2286324,40.8206,0.49361,0.05,
  			"Ebro Roquetas, Spain","ss","EBR",0,0));
  	add(new Receiver("EBZ",-1,2286324,35.141,-89.351,0.169,
  			"Ebenezer Church, Tennessee,U.S.A.","ss","EBZ",0,0));
  	add(new Receiver("ECAB",-1,2286324,38.07531,-5.41861,0.52,
  			"El Cabril, Spain","ss","ECAB",0,0));
  	add(new Receiver("ECAL",-1,2286324,41.94131,-6.73711,0.95,
  			"Calabor, Spain","ss","ECAL",0,0));
  	add(new Receiver("ECB",-1,2286324,52.3661,-6.78111,0.125,
  			"Carrickbyrne Hill, Ireland","ss","ECB",0,0));
  	add(new Receiver("ECH",-1,2286324,48.21583,7.15833,0.58,
  			"Echery, Alsace,France","ss","ECH",0,0));
  	add(new Receiver("ECHA",-1,2286324,36.15,1.36667,0.007555,
  			"Ech Chlef, Algeria","ss","ECHA",0,0));
  	add(new Receiver("ECHE",-1,2286324,39.5908,-0.96778,0.643,
  			"Chera, Spain","ss","ECHE",0,0));
  	add(new Receiver("ECHF",-1,2286324,36.15617,1.34033,0.207,
  			"Ech Chlef, Algeria","ss","ECHF",0,0));
  	add(new Receiver("ECK",-1,2286324,55.1811,-3.12722,0.336,
  			"Cauldkaine Hill, Scotland,United Kingdom","ss","ECK",0,0));
  	add(new Receiver("ECL",1999001,2286324,22.597,120.954,0.07,
  			"Taimali; China (Taiwan)","ss","ECL",0,0));
  	add(new Receiver("ECOG",-1,2286324,37.2772,-3.56639,1.176,
  			"Cogollos-Vega, Spain","ss","ECOG",0,0));
  	add(new Receiver("ECP",-1,2286324,52.18,-6.36889,0.005,
  			"Carnsore Point, Ireland","ss","ECP",0,0));
  	add(new Receiver("ECRI",1986274,2286324,42.6089,-2.51,0.807,
  			"Crip?n; Pa?s Vasco, Spain","ss","ECRI",0,0));
  	add(new Receiver("ECSD",-1,2286324,43.73369,-96.61411,0.478,
  			"EROS,Sioux Falls, South Dakota,U.S.A.","ss","ECSD",0,0));
  	add(new Receiver("EDB",-1,2286324,49.8737,-127.12,0.189,
  			"Eliza Dome, British Columbia,Canada","ss","EDB",0,0));
  	add(new Receiver("EDC",1972338,2286324,40.3468,27.8634,0.27,
  			"Edincik; Turkey","ss","EDC",0,0));
  	add(new Receiver("EDI",-1,2286324,55.9233,-3.18611,0.125,
  			"Edinburgh, Scotland,United Kingdom","ss","EDI",0,0));
  	add(new Receiver("EDM",1963091,2286324,53.2217,-113.35,0.73,
  			"Edmonton; Alberta, Canada","ss","EDM",0,0));
  	add(new Receiver("EDR",-1,2286324,56.919,-2.5393,0.388,
  			"Drumtochty, Scotland,United Kingdom","ss","EDR",0,0));
  	add(new Receiver("EDRB",2002086,2286324,41.847,26.744,0.209,
  			"Edirne; Turkey","ss","EDRB",0,0));
  	add(new Receiver("EDU",-1,2286324,56.5475,-3.01417,0.275,
  			"Dundee, Scotland,United Kingdom","ss","EDU",0,0));
  	add(new Receiver("EDW2",2004125,2286324,34.8811,-117.99388,0.772,
  			"Edwards Air Force Base 2, Rosamond, CA, USA","ss","EDW2",0,0));
  	add(new Receiver("EEO",1984064,2286324,46.6411,-79.0733,0.398,
  			"Eldee; Ontario, Canada","ss","EEO",0,0));
  	add(new Receiver("EFAM",2002158,2286324,29.1275,-13.5295,0.135,
  			"Famara; Canarias, Spain","ss","EFAM",0,0));
  	add(new Receiver("EFI",-1,2286324,-51.67531,-58.06369,0.03,
  			"East Falkland Island, Falkland Islands","ss","EFI",0,0));
  	add(new Receiver("EFO",1979187,2286324,43.0917,-79.3117,0.168,
  			"Effingham; Ontario, Canada","ss","EFO",0,0));
  	add(new Receiver("EGAK",-1,2286324,64.77739,-141.15811,0.2966,
  			"Eagle, Alaska,U.S.A.","ss","EGAK",0,0));
  	add(new Receiver("EGD",-1,2286324,60.2712,5.22567,0.02,
  			"Espegrend, Norway","ss","EGD",0,0));
  	add(new Receiver("EGL",-1,2286324,55.8617,-2.73833,0.245,
  			"Gala Law, Scotland,United Kingdom","ss","EGL",0,0));
  	add(new Receiver("EGMT",-1,2286324,48.024,-109.75469,1.055,
  			"Eagleton, Montana,U.S.A.","ss","EGMT",0,0));
  	add(new Receiver("EGOM",2003139,2286324,28.1594,-17.2096,0.782,
  			"Gomera; Canarias, Spain","ss","EGOM",0,0));
  	add(new Receiver("EGRA",-1,2286324,42.19519,0.316,0.706,
  			"Graus, Spain","ss","EGRA",0,0));
  	add(new Receiver("EGRO",-1,2286324,37.53419,-7.48311,0.13,
  			"El Granado, Spain","ss","EGRO",0,0));
  	add(new Receiver("EGUA",-1,2286324,36.8337,-3.56542,0.386,
  			"Guajares, Spain","ss","EGUA",0,0));
  	add(new Receiver("EHOR",-1,2286324,37.8231,-5.24806,0.16,
  			"Hornachuelos, Spain","ss","EHOR",0,0));
  	add(new Receiver("EHUE",-1,2286324,37.8148,-2.59267,0.98,
  			"Huescar, Spain","ss","EHUE",0,0));
  	add(new Receiver("EIBI",-1,2286324,39.02689,1.34361,0.26,
  			"Ibiza, Balearic Islands,Spain","ss","EIBI",0,0));
  	// First of two EIL rows, passing 1969001 and 1996199. The next row passes 1996200 and 2286324,
  	// so its first int is exactly one past this one's second. The doubles differ slightly (29.55,
  	// 34.95, 0.2 versus 29.6699, 34.9512, 0.21).
  	add(new Receiver("EIL",1969001,1996199,29.55,34.95,0.2,
  			"Eilat, Israel","ss","EIL",0,0));
  	// Second EIL row, added after the first, with the same description "Eilat, Israel". Both rows
  	// reach add, so the container holds two Receivers named EIL, whether under one key or more
  	// depending on add.
  	add(new Receiver("EIL",1996200,2286324,29.6699,34.9512,0.21,
  			"Eilat, Israel","ss","EIL",0,0));
  	add(new Receiver("EINC",2002130,2286324,42.66,-7.35,0.739,
  			"Incio; Galicia, Spain","ss","EINC",0,0));
  	add(new Receiver("EJIF",-1,2286324,36.4513,-5.46883,0.26,
  			"Jimena Frontera, Spain","ss","EJIF",0,0));
  	add(new Receiver("EJIM",-1,2286324,36.4514,-5.46889,0.26,
  			"Jimena Frontera, Spain","ss","EJIM",0,0));
  	add(new Receiver("EJON",-1,2286324,42.44869,2.88861,0.57,
  			"La Jonquera, Spain","ss","EJON",0,0));
  	// "ar" row with first int 1962121 that names itself as the second name. Like BAO, ARCES and
  	// ASAR above, it stands alone rather than being referenced by a separate "ss" row in this
  	// method.
  	add(new Receiver("EKA",1962121,2286324,55.3331,-3.1592,0.263,
  			"Eskdalemuir Array; Scotland, United Kingdom","ar","EKA",0,0));
  	add(new Receiver("EKMR",1979001,2286324,53.07,132.95,0.543,
  			"Ekimchan; Amurskaya Oblast', Russia","ss","EKMR",0,0));
  	add(new Receiver("EKR",-1,2286324,40.6953,-124.139,0.049,
  			"Elk River, California,U.S.A.","ss","EKR",0,0));
  	add(new Receiver("EKS2",-1,2286324,42.6615,73.77719,1.36,
  			"Erkin-Say, Kyrgyzstan","ss","EKS2",0,0));
  	add(new Receiver("ELAN",2003118,2286324,43.2317,-3.434,0.633,
  			"Lanestosa; Pa?s Vasco, Spain","ss","ELAN",0,0));
  	add(new Receiver("ELC",1974200,2286324,37.285,-89.227,0.153,
  			"Elco; Illinois, U.S.A.","ss","ELC",0,0));
  	add(new Receiver("ELDT",1992183,2286324,40.49,33.4269,1.596,
  			"Eldivan; Turkey","ss","ELDT",0,0));
  	add(new Receiver("ELF",1975152,2286324,43.1933,-81.315,0.32,
  			"Elginfield; Ontario, Canada","ss","ELF",0,0));
  	add(new Receiver("ELFO",-1,2286324,43.193,-81.31631,0.298,
  			"Elginfield, Ontario,Canada","ss","ELFO",0,0));
  	add(new Receiver("ELGO",-1,2286324,43.67547,-80.43742,0.377,
  			"Elora Gorge, Ontario,Canada","ss","ELGO",0,0));
  	add(new Receiver("ELIJ",-1,2286324,36.91778,-5.38083,0.87,
  			"Sierra de Lijar, Spain","ss","ELIJ",0,0));
  	add(new Receiver("ELIZ",1992338,2286324,43.1639,-1.5285,0.523,
  			"Elizondo; Navarra, Spain","ss","ELIZ",0,0));
  	add(new Receiver("ELK",-1,2286324,40.7448,-115.239,2.21,
  			"Elko, Nevada,U.S.A.","ss","ELK",0,0));
  	add(new Receiver("ELL",-1,2286324,36.7482,29.9085,1.23,
  			"Elmali, Turkey","ss","ELL",0,0));
  	add(new Receiver("ELN",-1,2286324,37.22833,-80.75167,0.634,
  			"Prospectdale, Virginia,U.S.A.","ss","ELN",0,0));
  	add(new Receiver("ELO",-1,2286324,56.4706,-3.71194,0.495,
  			"Logie Almond, Scotland,United Kingdom","ss","ELO",0,0));
  	// Last row of the first stage. Once this add returns, initialize finishes and the constructor
  	// moves on to initialize2. If an exception is raised anywhere above, this row is never added
  	// and construction fails.
  	add(new Receiver("ELOB",-1,2286324,41.86739,-8.06111,0.98,
  			"Lobios, Spain","ss","ELOB",0,0));
  }

  // The rows after ELOB are not in this source.
  protected void initialize2() throws GMPException
  {
  }

  // The rows after ELOB are not in this source.
  protected void initialize3() throws GMPException
  {
  }
}
