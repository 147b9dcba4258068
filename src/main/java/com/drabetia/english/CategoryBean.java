/*
 * Holds one category's title in each supported language, plus a fixed-length array of its
 * scenarios. The constructor stores every title and allocates the scenario array at the given
 * count, and setScenarioBean then fills slots by index. getTitle picks a title by language code,
 * consulting SharedClass.voice_type for German and Japanese. getScenarioBeanArray hands back that
 * same array.
 */
package com.drabetia.english;

class	CategoryBean
{
	/**
	 * There is one title per language or variant; deFTitle and jaFTitle are alternates returned
	 * when SharedClass.voice_type is "f".
	 */
	private	String		enTitle;
	private	String		enUKTitle;
	private	String		esTitle;
	private	String		esLaTitle;
	private	String		deTitle;
	private	String		deFTitle;
	private	String		frTitle;
	private	String		itTitle;
	private	String		jaTitle;
	private	String		jaFTitle;
	private	String		koTitle;
	private	String		zhHansTitle;
	private	String		zhHantTitle;
	private	String		ptTitle;
	private	String		ruTitle;
	private	String		trTitle;
	private	String		elTitle;
	private	String		nlTitle;
	private	String		arTitle;
	private	String		thTitle;
	private	String		idTitle;
	private	String		viTitle;
	private	String		msTitle;
	private	String		hiTitle;
	private	String		daTitle;
	private	String		svTitle;
	private	String		fiTitle;
	private	String		nbTitle;
	private	String		plTitle;
	private	String		hrTitle;
	private	String		csTitle;
	private	String		heTitle;
	private	String		faTitle;
	private	String		bnTitle;

	/**
	 * Sized once in the constructor; slots not yet set stay null.
	 */
	private	ScenarioBean[]	scenarioBeanArray;

	/**
	 * Argument order differs from field order: esLaTitle comes before esTitle, so callers must
	 * pass them in that order. A negative scenario_count throws NegativeArraySizeException.
	 */
	public	CategoryBean( String enTitle, String enUKTitle, String esLaTitle, String esTitle, String deTitle, String deFTitle, String frTitle, String itTitle, String jaTitle, String jaFTitle, String koTitle, String zhHansTitle, String zhHantTitle, String ptTitle, String ruTitle, String trTitle, String elTitle, String nlTitle, String arTitle, String thTitle, String idTitle, String viTitle, String msTitle, String hiTitle, String daTitle, String svTitle, String fiTitle, String nbTitle, String plTitle, String hrTitle, String csTitle, String heTitle, String faTitle, String bnTitle, int scenario_count )
	{
		super();

		this.enTitle = enTitle;
		this.enUKTitle = enUKTitle;
		this.esTitle = esTitle;
		this.esLaTitle = esLaTitle;
		this.deTitle = deTitle;
		this.deFTitle = deFTitle;
		this.frTitle = frTitle;
		this.itTitle = itTitle;
		this.jaTitle = jaTitle;
		this.jaFTitle = jaFTitle;
		this.koTitle = koTitle;
		this.zhHansTitle = zhHansTitle;
		this.zhHantTitle = zhHantTitle;
		this.ptTitle = ptTitle;
		this.ruTitle = ruTitle;
		this.trTitle = trTitle;
		this.elTitle = elTitle;
		this.nlTitle = nlTitle;
		this.arTitle = arTitle;
		this.thTitle = thTitle;
		this.idTitle = idTitle;
		this.viTitle = viTitle;
		this.msTitle = msTitle;
		this.hiTitle = hiTitle;
		this.daTitle = daTitle;
		this.svTitle = svTitle;
		this.fiTitle = fiTitle;
		this.nbTitle = nbTitle;
		this.plTitle = plTitle;
		this.hrTitle = hrTitle;
		this.csTitle = csTitle;
		this.heTitle = heTitle;
		this.faTitle = faTitle;
		this.bnTitle = bnTitle;

		scenarioBeanArray = new ScenarioBean[scenario_count];
	}
	
	/**
	 * scenario_no must lie in 0 to scenario_count-1, otherwise ArrayIndexOutOfBoundsException is
	 * thrown. Setting the same index again replaces the earlier bean.
	 */
	public	void	setScenarioBean( int scenario_no, ScenarioBean scenarioBean )
	{
		scenarioBeanArray[scenario_no] = scenarioBean;
	}
	
	/**
	 * Matching is by exact, case-sensitive string, so codes such as "en-US" or "EN" match no
	 * branch. A null language throws NullPointerException at the first equals call.
	 */
	public	String	getTitle( String language )
	{
		// Several languages accept two codes, such as en and en_US, en_UK and en_GB, or no and nb.
		if ( language.equals( "en" ) || language.equals( "en_US" ) ) {
			return	enTitle;
		} else if ( language.equals( "en_UK" ) || language.equals( "en_GB" ) ) {
			return	enUKTitle;
		} else if ( language.equals( "es" ) || language.equals( "es_ES" ) ) {
			return	esLaTitle;
		} else if ( language.equals( "es_419" ) || language.equals( "es_LA" ) ) {
			return	esTitle;
		} else if ( language.equals( "de" ) ) {
			// voice_type must be non-null here, or the equals call throws; any value other than
			// "f" selects the plain title.
			if ( SharedClass.voice_type.equals( "f" ) ) {
				return	deFTitle;
			} else {
				return	deTitle;
			}
		} else if ( language.equals( "fr" ) ) {
			return	frTitle;
		} else if ( language.equals( "it" ) ) {
			return	itTitle;
		} else if ( language.equals( "ja" ) ) {
			if ( SharedClass.voice_type.equals( "f" ) ) {
				return	jaFTitle;
			} else {
				return	jaTitle;
			}
		} else if ( language.equals( "ko" ) ) {
			return	koTitle;
		} else if ( language.equals( "zh_Hans" ) ) {
			return	zhHansTitle;
		} else if ( language.equals( "zh_Hant" ) ) {
			return	zhHantTitle;
		} else if ( language.equals( "pt" ) ) {
			return	ptTitle;
		} else if ( language.equals( "ru" ) ) {
			return	ruTitle;
		} else if ( language.equals( "tr" ) ) {
			return	trTitle;
		} else if ( language.equals( "el" ) ) {
			return	elTitle;
		} else if ( language.equals( "nl" ) ) {
			return	nlTitle;
		} else if ( language.equals( "ar" ) ) {
			return	arTitle;
		} else if ( language.equals( "th" ) ) {
			return	thTitle;
		} else if ( language.equals( "id" ) ) {
			return	idTitle;
		} else if ( language.equals( "vi" ) ) {
			return	viTitle;
		} else if ( language.equals( "ms" ) ) {
			return	msTitle;
		} else if ( language.equals( "hi" ) ) {
			return	hiTitle;
		} else if ( language.equals( "da" ) ) {
			return	daTitle;
		} else if ( language.equals( "sv" ) ) {
			return	svTitle;
		} else if ( language.equals( "fi" ) ) {
			return	fiTitle;
		} else if ( language.equals( "no" ) || language.equals( "nb" ) ) {
			return	nbTitle;
		} else if ( language.equals( "pl" ) ) {
			return	plTitle;
		} else if ( language.equals( "hr" ) ) {
			return	hrTitle;
		} else if ( language.equals( "cs" ) ) {
			return	csTitle;
		} else if ( language.equals( "he" ) ) {
			return	heTitle;
		} else if ( language.equals( "fa" ) ) {
			return	faTitle;
		} else if ( language.equals( "bn" ) ) {
			return	bnTitle;
		} else {
			// An unknown code comes back unchanged as the title, so getTitle("sw") returns "sw"
			// rather than null.
			return	language;
		}
	}
	
	/**
	 * Returns the internal array itself, so writes through it change this bean's scenarios.
	 */
	public	ScenarioBean[]	getScenarioBeanArray()
	{
		return	scenarioBeanArray;
	}
}
