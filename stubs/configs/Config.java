// Stand-in for the configuration object a component holder pairs with its source and index: a
// library config that the callers only carry, with no member they call.
package configs;

public class Config {
}
