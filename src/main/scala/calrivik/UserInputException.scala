/*
 * Declares a field-less exception type for user input errors.
 */
package calrivik

class UserInputException extends Exception
