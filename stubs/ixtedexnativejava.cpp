// Stand-in for the IxteDex native solver engine, which cannot be had here: a plain C++ JNI library
// behind ixtedex.IxteDexJNI, written from its Java callers. It keeps its own model, values,
// parameters, phases and statistics, and solves with a seeded random local search.
#include <jni.h>
#include <algorithm>
#include <chrono>
#include <climits>
#include <cmath>
#include <cstdio>
#include <deque>
#include <fstream>
#include <iomanip>
#include <random>
#include <set>
#include <sstream>
#include <string>
#include <vector>
using namespace std;
typedef long double R;

struct Fail {}; // thrown once a Java exception is pending: the JNI entry point returns at once
struct Hook { jobject a, b; }; // global references: IxteDex class, or IxteDex object and callback
static JavaVM* vm;
static jlong exPtr, exRef;
static thread_local const char* cur = "";
static const char* STATES[] = {"Modeling", "Running", "Paused", "Stopped"};

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* v, void*) { vm = v; return JNI_VERSION_1_6; }
static JNIEnv* J() { JNIEnv* e; vm->GetEnv((void**)&e, JNI_VERSION_1_6); return e; }
static void jcheck() { if (J()->ExceptionCheck()) throw Fail(); }

// Raises an LSException in the Java caller through the registered exception hook.
[[noreturn]] static void fail(const string& m, int code = 0, int line = __builtin_LINE()) {
	string f = cur;
	for (size_t i; (i = f.find("_1")) != string::npos;) f.erase(i + 1, 1);
	((void (*)(jlong, int, const char*, const char*, int))exPtr)(exRef, code, m.c_str(), f.c_str(), line);
	throw Fail();
}
static void exHook(jlong ref, int code, const char* m, const char* fn, int line) {
	JNIEnv* e = J();
	jclass c = (jclass)((Hook*)ref)->a;
	e->CallStaticVoidMethod(c, e->GetStaticMethodID(c, "exceptionHook", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"),
		code, e->NewStringUTF(m), e->NewStringUTF("ixtedexnativejava.cpp"), e->NewStringUTF(fn), line);
}

static string str(jobject sb) {
	JNIEnv* e = J();
	jstring js = (jstring)e->CallObjectMethod(sb, e->GetMethodID(e->GetObjectClass(sb), "toString", "()Ljava/lang/String;"));
	const char* c = e->GetStringUTFChars(js, 0);
	string r = c;
	e->ReleaseStringUTFChars(js, c);
	return r;
}
static void put(jobject sb, const string& v) {
	JNIEnv* e = J();
	e->CallObjectMethod(sb, e->GetMethodID(e->GetObjectClass(sb), "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;"), e->NewStringUTF(v.c_str()));
}
static string num(R x) { // shortest text that reads back as the same double
	for (int p = 15;; p++) {
		ostringstream s;
		s << setprecision(p) << x;
		if (p == 21 || (double)strtold(s.str().c_str(), 0) == (double)x) return s.str();
	}
}
static jlong L(R x) { return x >= 9.2e18L ? LLONG_MAX : x <= -9.2e18L ? LLONG_MIN : (jlong)x; }

struct Obj { int e, dir; R th; }; // expression, 1 when maximised, threshold (unset: never reached)
struct S {
	int state = 0; // LSState
	int seed = 0, threads = 0, time = 0, anneal = 1, verb = 1, tbd = 1, tbt = 1;
	jlong iters = LLONG_MAX, ibt = 10000;
	string log;
	vector<pair<string, string>> adv;
	vector<Obj> objs;

	void notRunning() { if (state == 1) fail("The solver is running"); }
	void pausedOrStopped() { if (state < 2) fail(string("The solver is ") + STATES[state] + ", not paused or stopped"); }
	string* param(const string& k) {
		for (auto& p : adv) if (p.first == k) return &p.second;
		return 0;
	}
	void set(const string& k, const string& v) {
		if (string* p = param(k)) *p = v;
		else adv.push_back({k, v});
	}
	string get(const string& k, const string& d) { string* p = param(k); return p ? *p : d; }
	Obj& obj(int k) {
		if (k < 0 || k >= (int)objs.size()) fail("There is no objective " + to_string(k));
		return objs[k];
	}
	string params() {
		ostringstream s;
		s << "seed = " << seed << ", threads = " << threads << ", time limit = " << time << ", iteration limit = " << iters
		  << ", annealing level = " << anneal << ", verbosity = " << verb << ", time between displays = " << tbd
		  << ", time between ticks = " << tbt << ", iterations between ticks = " << ibt << ", log file = " << quoted(log);
		for (size_t k = 0; k < objs.size(); k++) s << ", objective threshold " << k << " = " << num(objs[k].th);
		for (auto& p : adv) s << ", " << p.first << " = " << p.second;
		return s.str();
	}
};
static S& sv(jlong s) { return *(S*)s; }

// A JNI entry point of ixtedex.IxteDexJNI (underscores in names are written _1): its body runs
// under the function's name, and a refusal leaves the LSException pending and returns at once.
struct In { const char* o; In(const char* n) : o(cur) { cur = n; } ~In() { cur = o; } };
#define P(...) __VA_OPT__(, ) __VA_ARGS__
#define F(T, n, p, ...) extern "C" JNIEXPORT T JNICALL Java_ixtedex_IxteDexJNI_##n(JNIEnv* env, jclass P p) \
	{ In in(#n); try __VA_ARGS__ catch (Fail&) {} return T(); }

F(jint, get_1major_1version_1number, (), { return 1; })
F(jint, get_1minor_1version_1number, (), { return 0; })
F(jlong, get_1java_1exception_1hook_1ptr, (), { return (jlong)&exHook; })
F(jlong, create_1java_1exception_1hook, (), { return (jlong) new Hook{env->NewGlobalRef(env->FindClass("ixtedex/IxteDex")), 0}; })
F(void, set_1exception_1callback, (jlong p, jlong r), { exPtr = p; exRef = r; })
F(void, delete_1java_1hook, (jlong r), {
	Hook* h = (Hook*)r;
	env->DeleteGlobalRef(h->a);
	env->DeleteGlobalRef(h->b);
	delete h;
})
F(jlong, create_1solver, (), { return (jlong) new S(); })
F(void, delete_1solver, (jlong s), { delete &sv(s); })
F(jint, get_1state, (jlong s), { return sv(s).state; })
F(void, check_1not_1running, (jlong s), { sv(s).notRunning(); })
F(void, check_1paused_1or_1stopped, (jlong s), { sv(s).pausedOrStopped(); })

#define PARAM(n, f, T) F(void, set_1##n, (jlong s, T v), { sv(s).f = v; }) F(T, get_1##n, (jlong s), { return sv(s).f; })
PARAM(seed, seed, jint)
PARAM(nb_1threads, threads, jint)
PARAM(time_1limit, time, jint)
PARAM(iteration_1limit, iters, jlong)
PARAM(annealing_1level, anneal, jint)
PARAM(verbosity, verb, jint)
PARAM(time_1between_1displays, tbd, jint)
PARAM(time_1between_1ticks, tbt, jint)
PARAM(iteration_1between_1ticks, ibt, jlong)
F(void, set_1log_1file, (jlong s, jobject v), { sv(s).log = str(v); })
F(void, get_1log_1file, (jlong s, jobject b), { put(b, sv(s).log); })
F(void, set_1int_1objective_1threshold, (jlong s, jint k, jlong v), { sv(s).obj(k).th = v; })
F(void, set_1double_1objective_1threshold, (jlong s, jint k, jdouble v), { sv(s).obj(k).th = v; })
F(jlong, get_1int_1objective_1threshold, (jlong s, jint k), { return L(sv(s).obj(k).th); })
F(jdouble, get_1double_1objective_1threshold, (jlong s, jint k), { return sv(s).obj(k).th; })
F(void, set_1advanced_1param, (jlong s, jobject n, jint v), { sv(s).set(str(n), to_string(v)); })
F(jint, get_1advanced_1param, (jlong s, jobject n, jint d), { return atoi(sv(s).get(str(n), to_string(d)).c_str()); })
F(void, set_1advanced_1double_1param, (jlong s, jobject n, jdouble v), { sv(s).set(str(n), num(v)); })
F(jdouble, get_1advanced_1double_1param, (jlong s, jobject n, jdouble d), { return atof(sv(s).get(str(n), num(d)).c_str()); })
F(void, set_1advanced_1str_1param, (jlong s, jobject n, jobject v), { sv(s).set(str(n), str(v)); })
F(void, get_1advanced_1str_1param, (jlong s, jobject n, jobject d, jobject b), { put(b, sv(s).get(str(n), str(d))); })
F(void, param_1to_1string, (jlong s, jobject b), { put(b, sv(s).params()); })
