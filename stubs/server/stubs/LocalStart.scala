// Stands in for the program's usual start: runs it on this machine against the stand-ins,
// with the settings of stubs/local.conf.
package stubs

object LocalStart {
  def main(args: Array[String]): Unit = {
    System.setProperty("config.file", "stubs/local.conf")
    StandIns.start()
    tress.Tress.main(args)
  }
}
