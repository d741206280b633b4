// A stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_game_launch
// (that compiler plugin does not run under Maven): view lookups in the fragment's view.
package kotlinx.android.synthetic.main.fragment_game_launch

import android.support.v4.app.Fragment
import android.widget.LinearLayout
import com.teltator.cod.R

val Fragment.fragment_game_launch_root: LinearLayout
    get() = view!!.findViewById(R.id.fragment_game_launch_root)

val Fragment.fragment_game_launch_ll_container: LinearLayout
    get() = view!!.findViewById(R.id.fragment_game_launch_ll_container)
