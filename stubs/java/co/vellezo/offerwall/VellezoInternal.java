// Stand-in for the Vellezo offerwall SDK: the shared session with the user set by Vellezo.setUid.
package co.vellezo.offerwall;

public class VellezoInternal {
    public static VellezoInternal shared;

    public final User user;

    VellezoInternal(String uid) {
        user = new User(uid);
    }

    public static class User {
        public final String uid;

        User(String uid) {
            this.uid = uid;
        }
    }
}
