// Stand-in for the device platform's user manager extension, written from the launcher's calls.
package amazon.os;

/** The platform's user manager with child-profile queries. */
public interface AmazonUserManager {
    /** Whether child profiles exist, leaving out those being removed when skipDyingChildren is set. */
    boolean doChildrenExist(boolean skipDyingChildren);
}
