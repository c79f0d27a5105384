// Stand-in for JTS's PointLocator under the name the code calls; extends org.locationtech.jts.algorithm.PointLocator.
package algorithm;

import org.locationtech.jts.algorithm.PointLocator;

public class Cache extends PointLocator {
}
