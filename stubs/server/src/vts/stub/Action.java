// One action of the stand-in tracking server, looked up by the form field "action".
package vts.stub;

/** Handles one action name; registered in the dispatch map by the action group classes. */
@FunctionalInterface
interface Action {

    Reply handle(Call call);
}
