/*
 * Part of the plain stand-in for Firebase Authentication (see FirebaseAuth): the ktx extension
 * on the real com.google.firebase.ktx.Firebase.
 */
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
