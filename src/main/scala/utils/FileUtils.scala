package utils

import java.io.PrintWriter

/**
 * Utility object containing useful methods for Files
 */
object FileUtils {
    /**
     * Method that allows to use a writer easily:
     * <code>
     * using ("file.txt") {
     * writer =>
     * writer.println("Hello world !")
     * }
     * </code>
     *
     * @param   fileName    The file name which should be open
     * @param   f           The code which uses the writer to write in the file
     */
    def using (fileName: String) (f: PrintWriter => Unit) {
        // Creates the file, or empties it if it already exists.
        val writer = new PrintWriter(fileName)
        f(writer)
        writer.flush()
        writer.close()
    }
    
    /**
     * Delete recursively a file or a directory with all its content
     *
     * @param   path    File or directory which should be deleted with its content
     */
    def deleteRecursive(path:java.io.File) {
        if(path.isDirectory)
            // Children are deleted first because File.delete only removes empty directories.
            for (f <- path.listFiles)
                deleteRecursive(f);
        path.delete
    }
}
