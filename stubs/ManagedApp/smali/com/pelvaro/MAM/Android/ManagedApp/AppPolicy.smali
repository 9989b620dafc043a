# Stand-in for a class of the managed-app library.
.class public Lcom/pelvaro/MAM/Android/ManagedApp/AppPolicy;
.super Ljava/lang/Object;
.source "AppPolicy.java"


# direct methods
.method public constructor <init>()V
    .locals 0
    invoke-direct {p0}, Ljava/lang/Object;-><init>()V
    return-void
.end method

.method public static isBlocked()Z
    .locals 1
    const/4 v0, 0x0
    return v0
.end method
