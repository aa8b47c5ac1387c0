/*
 * Empty abstract generic base with one type parameter and no members.
 */
package unnamed;

public abstract class GenericBase<T> {
}
