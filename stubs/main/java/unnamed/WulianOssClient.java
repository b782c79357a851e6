/*
 * Stand-in for the maker's OSS stream client (not served): only the type the demo declares.
 */
package unnamed;

public class WulianOssClient {
}
