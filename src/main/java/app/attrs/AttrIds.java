package app.attrs;

/**
 * Attribute resource ids.
 */
public final class AttrIds {
  /**
   * The attribute resource ID for {@code app:alpha}.
   */
  public static final int alpha = 2130903085;
  /**
   * The attribute resource ID for {@code app:font}.
   */
  public static final int font = 2130903542;
  /**
   * The attribute resource ID for {@code app:fontProviderAuthority}.
   */
  public static final int fontProviderAuthority = 2130903544;
  /**
   * The attribute resource ID for {@code app:fontProviderCerts}.
   */
  public static final int fontProviderCerts = 2130903545;
  /**
   * The attribute resource ID for {@code app:fontProviderFetchStrategy}.
   */
  public static final int fontProviderFetchStrategy = 2130903546;
  /**
   * The attribute resource ID for {@code app:fontProviderFetchTimeout}.
   */
  public static final int fontProviderFetchTimeout = 2130903547;
  /**
   * The attribute resource ID for {@code app:fontProviderPackage}.
   */
  public static final int fontProviderPackage = 2130903548;
  /**
   * The attribute resource ID for {@code app:fontProviderQuery}.
   */
  public static final int fontProviderQuery = 2130903549;
  /**
   * The attribute resource ID for {@code app:fontProviderSystemFontFamily}.
   */
  public static final int fontProviderSystemFontFamily = 2130903550;
  /**
   * The attribute resource ID for {@code app:fontStyle}.
   */
  public static final int fontStyle = 2130903551;
  /**
   * The attribute resource ID for {@code app:fontVariationSettings}.
   */
  public static final int fontVariationSettings = 2130903552;
  /**
   * The attribute resource ID for {@code app:fontWeight}.
   */
  public static final int fontWeight = 2130903553;
  /**
   * The attribute resource ID for {@code app:lStar}.
   */
  public static final int lStar = 2130903650;
  /**
   * The attribute resource ID for {@code app:queryPatterns}.
   */
  public static final int queryPatterns = 2130903949;
  /**
   * The attribute resource ID for {@code app:shortcutMatchRequired}.
   */
  public static final int shortcutMatchRequired = 2130903997;
  /**
   * The attribute resource ID for {@code app:ttcIndex}.
   */
  public static final int ttcIndex = 2130904285;
  /**
   * The attribute resource ID for {@code app:nestedScrollViewStyle}.
   */
  public static final int nestedScrollViewStyle = 2130903889;

  /**
   * Private constructor keeps this a pure holder of constants; it is never instantiated. The
   * values are resource ids fixed at build time, so code that compares against them must use these
   * fields rather than copy the numbers, which can change whenever resources are regenerated.
   */
  private AttrIds() {
  }
}
