/*
 * A three-part version number with no setters. Its dotted text, for example 2.10.3 from (2, 10,
 * 3), is built once in the constructor and returned by toString.
 */
package norveBex.base;

public class YVersion 
{
   private int major, minor, revision;
   private String asString;
   
   public YVersion(int major, int minor, int revision)
   {
      this.major = major;
      this.minor = minor;
      this.revision = revision;
      this.asString = new String(major + "." + minor + "." + revision);
   }
   
   public String toString()
   {
      return asString;
   }

   /**
    * @return Returns the major.
    */
   public int getMajor() {
      return major;
   }
   /**
    * @return Returns the minor.
    */
   public int getMinor() {
      return minor;
   }
   /**
    * @return Returns the revision.
    */
   public int getRevision() {
      return revision;
   }
}
