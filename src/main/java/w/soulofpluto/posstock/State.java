/*
 * Holds one state's id and name for the state spinner. toString returns only the name, so the
 * spinner shows it; id 0 with the name "Select" is the placeholder.
 */
package w.soulofpluto.posstock;

public class State {

    int state_Id;
    String state_Name;

    public void setState_Id(int state_Id) {
        this.state_Id = state_Id;
    }

    public String getState_Name() {
        return state_Name;
    }

    public void setState_Name(String state_Name) {
        this.state_Name = state_Name;
    }

    @Override
    public String toString() {
        return state_Name;
    }
}
