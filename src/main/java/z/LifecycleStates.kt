// z.e0_2 is androidx.lifecycle.Lifecycle.State.STARTED under the first commit's name: e0_2.g(owner) { ... } runs the block while the owner is started.
package z

import androidx.lifecycle.Lifecycle

val e0_2 = Lifecycle.State.STARTED
