// Stands in for the program's usual start: runs it on this machine against the stand-ins.
package stubs

object LocalStart {
  def main(args: Array[String]): Unit = {
    StandIns.start()
    tress.Tress.main(args)
  }
}
