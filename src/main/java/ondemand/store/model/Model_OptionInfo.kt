/*
 * Declares an empty class with no fields or behavior.
 */
package ondemand.store.model

class Model_OptionInfo {
}
